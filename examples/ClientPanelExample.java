/*
 * Hosts a ClientPanel in a Swing window after checking that the running Java is new enough. It
 * hands the panel a PluraControl that stores the chosen charity and reports a CPU share taken from
 * the system load average. Building happens on the event thread through invokeLater, and the panel
 * is put in INITIALIZING before the frame is shown.
 */
import java.lang.management.ManagementFactory;
import java.lang.management.OperatingSystemMXBean;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import com.beltalix.common.ClientPanel;
import com.beltalix.common.PluraControl;

/**
 * Does a caller's part for ClientPanel: hosts it in a window, hands in a PluraControl and drives
 * its state. Start it from the project root after mvn -B package:
 * java -cp target/classes examples/ClientPanelExample.java
 */
public class ClientPanelExample
{
	public static void main(String[] args)
	{
		if(!ClientPanel.IsJavaVersionOK())
		{
			System.err.println("This panel needs Java 1.6 or later.");
			System.exit(1);
		}
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				final ClientPanel panel = new ClientPanel();
				panel.SetPluraControl(new PluraControl()
				{
					private final OperatingSystemMXBean os = ManagementFactory.getOperatingSystemMXBean();
					private int charity = -1;

					// A choice from the panel is stored and answered at once by moving the panel
					// to RUNNING, so the chosen charity also counts as the connected one.
					public void setCharity(int c)
					{
						charity = c;
						panel.SetPluraState(ClientPanel.PluraState.RUNNING);
					}

					public int getCharityConnected()
					{
						return charity;
					}

					// Load average over the processor count, kept within 0 to 1.
					public float getCPUPct()
					{
						// Load 3.0 on 4 processors gives 0.75, and load 6.0 gives 1.5, which is
						// clamped to 1. When no load average is available, the method returns a
						// negative value, which the clamp turns into 0.
						double share = os.getSystemLoadAverage() / os.getAvailableProcessors();
						return (float)Math.max(0.0, Math.min(1.0, share));
					}
				});
				panel.SetPluraState(ClientPanel.PluraState.INITIALIZING);

				JFrame frame = new JFrame("ClientPanel example");
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.add(panel);
				frame.pack();
				frame.setVisible(true);
			}
		});
	}
}
