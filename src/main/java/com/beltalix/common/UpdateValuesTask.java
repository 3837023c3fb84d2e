/*
 * Drives ClientPanel.UpdateDonatedAmount from a repeating Swing timer on the event thread; the
 * first tick comes after 200 ms and later ones every 100 ms.
 */
package com.beltalix.common;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

class UpdateValuesTask implements ActionListener
{
	ClientPanel clientPanel;
	Timer timer;

	public UpdateValuesTask(ClientPanel cp)
	{
		clientPanel = cp;
		timer = new Timer(200, this);
		timer.setRepeats(true);
		timer.start();
	}
	public void actionPerformed(ActionEvent evt)
	{
		clientPanel.UpdateDonatedAmount();
		scheduleNextTask();
	}
	
	public void scheduleNextTask()
	{
		timer.setDelay(100);
	}
}
