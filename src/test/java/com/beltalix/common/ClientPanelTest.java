/*
 * Exercises ClientPanel the way a user and a caller would, through its setters and its
 * package-visible fields. Mouse events are dispatched to the HoverButtonPanel children on the
 * event thread. A RecordingControl plays the caller's part: it records each setCharity call and
 * serves the connected id and CPU share that a test sets. Results are read back by walking the
 * component tree for labels and buttons, and by painting a button into an image. The panel changes
 * its labels on the event thread, so reads go through onEdt, and growth over time is awaited with
 * waitFor.
 */
package com.beltalix.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.beltalix.common.ClientPanel.PluraState;

class ClientPanelTest
{
	/**
	 * Indexed by charity id 0 to 3; the running tests expect the panel's third label to show the
	 * entry for the chosen charity.
	 */
	static final String[] UNITS = { "ounces of water", "grains of wheat", "minutes of education", "square inches of rainforest" };

	/** The caller's part: remembers each setCharity call and reports what the test sets. */
	static class RecordingControl implements PluraControl
	{
		/**
		 * setCharity is called on the event thread while the test thread reads the list, so a
		 * concurrent list is used.
		 */
		final List<Integer> charities = new CopyOnWriteArrayList<Integer>();
		/**
		 * Both values are volatile because the test thread writes them and the panel reads them
		 * from another thread. The default of -1 means no charity is connected, and the default
		 * CPU share is full.
		 */
		volatile int connected = -1;
		volatile float cpu = 1.0f;

		public void setCharity(int c)
		{
			charities.add(c);
		}

		public int getCharityConnected()
		{
			return connected;
		}

		public float getCPUPct()
		{
			return cpu;
		}
	}

	@Test
	void fourButtonsLoadTheirArtworkAtTheirSlotSize() throws Exception
	{
		HoverButtonPanel[] b = buttons(new ClientPanel());
		// Expected widths of the buttons for ids 0 to 3; all four are 68 pixels high.
		int[] widths = { 49, 116, 89, 67 };
		for (int i = 0; i < 4; ++i)
		{
			assertEquals(new Dimension(widths[i], 68), b[i].getPreferredSize());
			assertEquals(widths[i], b[i].imageHover.getWidth(null));
			assertEquals(widths[i], b[i].imageOn.getWidth(null));
			// The three images must differ in their corner colour, so that shown can tell which
			// one is painted.
			assertEquals(3, new HashSet<Integer>(Arrays.asList(rgb(b[i].imageOff), rgb(b[i].imageHover), rgb(b[i].imageOn))).size());
			assertEquals(rgb(b[i].imageOff), shown(b[i]));
		}

		// No art exists for id 4: the button keeps its size.
		HoverButtonPanel missing = new HoverButtonPanel();
		// The size before Init, compared after Init with the id that has no art.
		Dimension size = missing.getPreferredSize();
		missing.Init(null, 4);
		assertEquals(size, missing.getPreferredSize());
	}

	@Test
	void hoverShowsHoverArtAndSelectedButtonKeepsOnArt() throws Exception
	{
		HoverButtonPanel b = buttons(new ClientPanel())[1];
		mouse(b, MouseEvent.MOUSE_ENTERED);
		assertEquals(rgb(b.imageHover), shown(b));
		mouse(b, MouseEvent.MOUSE_EXITED);
		assertEquals(rgb(b.imageOff), shown(b));
		// The press selects the button, and a later hover still shows the on art rather than the
		// hover art.
		mouse(b, MouseEvent.MOUSE_PRESSED);
		mouse(b, MouseEvent.MOUSE_ENTERED);
		assertEquals(rgb(b.imageOn), shown(b));
	}

	@Test
	void pressChoosesCharityOnceAndUnselectsTheOthers() throws Exception
	{
		ClientPanel panel = new ClientPanel();
		RecordingControl control = new RecordingControl();
		panel.SetPluraControl(control);
		HoverButtonPanel[] b = buttons(panel);

		mouse(b[2], MouseEvent.MOUSE_PRESSED);
		// A second press on the selected button must not call setCharity again, so the list holds
		// a single 2.
		mouse(b[2], MouseEvent.MOUSE_PRESSED);
		assertEquals(2, panel.selectedCharity);
		assertEquals(Arrays.asList(2), control.charities);
		mouse(b[0], MouseEvent.MOUSE_PRESSED);
		assertEquals(0, panel.selectedCharity);
		assertEquals(Arrays.asList(2, 0), control.charities);
		for (int i = 0; i < 4; ++i)
			assertEquals(i == 0, b[i].isSelected);
	}

	@Test
	void choiceWithoutControllerIsRecordedAndIdOutsideRangeUnselectsAll() throws Exception
	{
		final ClientPanel panel = new ClientPanel();
		HoverButtonPanel[] b = buttons(panel);
		mouse(b[3], MouseEvent.MOUSE_PRESSED);
		assertEquals(3, panel.selectedCharity);
		assertTrue(b[3].isSelected);

		// SetCharity is called directly with an id that has no button. The id is still stored, and
		// every button is cleared.
		onEdt(() -> panel.SetCharity(7));
		assertEquals(7, panel.selectedCharity);
		for (HoverButtonPanel h : b)
			assertFalse(h.isSelected);
	}

	@Test
	void runningTotalGrowsForChosenCharityUnderItsUnit() throws Exception
	{
		long start = System.currentTimeMillis();
		final ClientPanel panel = new ClientPanel();
		RecordingControl control = new RecordingControl();
		// At a CPU share of 0.5, the growth bound checked at the end is halved.
		control.cpu = 0.5f;
		panel.SetPluraControl(control);
		HoverButtonPanel[] b = buttons(panel);
		panel.SetPluraState(PluraState.RUNNING);

		for (int i = 0; i < 4; ++i)
		{
			final int n = i;
			control.connected = n;
			mouse(b[n], MouseEvent.MOUSE_PRESSED);
			// The total grows over time, so the test polls until the unit line matches and some
			// amount has been credited.
			waitFor(() -> UNITS[n].equals(labels(panel)[2]) && panel.GetDonatedAmount(n) > 0);
			final String[][] seen = new String[1][];
			final double[] total = new double[1];
			// The labels and the field are read in one event-thread task, so the formatted total
			// and the text compared with it come from the same moment.
			onEdt(() -> { seen[0] = labels(panel); total[0] = panel.donatedAmount[n]; });
			assertArrayEquals(new String[] { "You have donated", new DecimalFormat("#,##0.000").format(total[0]), UNITS[n] }, seen[0]);
		}

		// At most 2 units per minute at full CPU, scaled by the 0.5 share, with 0.1% slack. For
		// example, 30 seconds gives 0.5 minutes, so the sum of all four totals must stay at or
		// below 0.5005.
		double minutes = (System.currentTimeMillis() - start) / 60000.0;
		float sum = 0;
		for (int i = 0; i < 4; ++i)
			sum += panel.GetDonatedAmount(i);
		assertTrue(sum <= minutes * 0.5 * 2 * 1.001, sum + " grew faster than 2 per minute at half the CPU");
	}

	@Test
	void totalGrowsQuietlyWhileAnotherCharityIsConnectedAndHoldsOutsideRunning() throws Exception
	{
		final ClientPanel panel = new ClientPanel();
		RecordingControl control = new RecordingControl();
		// The connected id 1 differs from the chosen id 2. The labels show only dots, yet charity
		// 2's total still grows and charity 1's total stays 0.
		control.connected = 1;
		panel.SetPluraControl(control);
		mouse(buttons(panel)[2], MouseEvent.MOUSE_PRESSED);
		panel.SetPluraState(PluraState.RUNNING);

		waitFor(() -> panel.GetDonatedAmount(2) > 0);
		assertArrayEquals(new String[] { "...", "...", "..." }, labels(panel));
		assertEquals(0f, panel.GetDonatedAmount(1));

		panel.SetPluraState(PluraState.SWITCHING_CHARITY);
		final float[] held = new float[1];
		onEdt(() -> held[0] = panel.GetDonatedAmount(2));
		// A second spent outside RUNNING, followed by a forced update, must leave the total where
		// it was.
		Thread.sleep(1000);
		onEdt(() -> panel.UpdateDonatedAmount());
		assertEquals(held[0], panel.GetDonatedAmount(2));

		// Back in RUNNING, the second spent switching is not credited.
		onEdt(() -> { panel.SetPluraState(PluraState.RUNNING); panel.UpdateDonatedAmount(); });
		assertTrue(panel.GetDonatedAmount(2) - held[0] < 0.01f, "time outside RUNNING was credited");
	}

	@Test
	void statusStatesShowTheirMessageOnTheEventThread() throws Exception
	{
		ClientPanel panel = new ClientPanel();
		final List<Boolean> onEventThread = new CopyOnWriteArrayList<Boolean>();
		for (JLabel label : components(panel, JLabel.class))
			label.addPropertyChangeListener("text", e -> onEventThread.add(SwingUtilities.isEventDispatchThread()));

		Object[][] cases = {
			{ PluraState.INITIALIZING, "System is initializing..." },
			{ PluraState.ERROR_PLURA_DISABLED, "Error: Plura disabled." },
			{ PluraState.ERROR_CONNECT_PLURA, "Error: Unable to connect to server. (will retry)" },
			{ PluraState.ERROR, "Error: Generic." } };
		for (Object[] c : cases)
		{
			panel.SetPluraState((PluraState)c[0]);
			// An empty task queued behind the label updates makes sure they have run before the
			// texts are read.
			onEdt(() -> { });
			assertArrayEquals(new String[] { "", "...", (String)c[1] }, labels(panel));
		}
		// SWITCHING_CHARITY sets no message of its own; the last message, from ERROR, stays on
		// screen.
		panel.SetPluraState(PluraState.SWITCHING_CHARITY);
		onEdt(() -> { });
		assertArrayEquals(new String[] { "", "...", "Error: Generic." }, labels(panel));
		assertFalse(onEventThread.isEmpty());
		assertFalse(onEventThread.contains(false));
	}

	@Test
	void forcedValueSetsAllTotalsAndShowsWithSeparators() throws Exception
	{
		final ClientPanel panel = new ClientPanel();
		panel.forceBigDonationValue(1234567);
		for (int i = 0; i < 4; ++i)
			assertEquals(1234567f, panel.GetDonatedAmount(i));

		RecordingControl control = new RecordingControl();
		control.connected = 3;
		panel.SetPluraControl(control);
		mouse(buttons(panel)[3], MouseEvent.MOUSE_PRESSED);
		panel.SetPluraState(PluraState.RUNNING);
		// The forced value shows with grouping separators and three decimals once the panel runs
		// for charity 3.
		waitFor(() -> labels(panel)[1].startsWith("1,234,567."));
	}

	@Test
	void javaVersionCheckAcceptsSixAndLaterOnly()
	{
		// The property is changed process-wide, so it is restored in finally even when an
		// assertion fails.
		String saved = System.getProperty("java.version");
		try
		{
			for (String ok : new String[] { "1.6.0_45", "17", "17.0.2" })
			{
				System.setProperty("java.version", ok);
				assertTrue(ClientPanel.IsJavaVersionOK(), ok);
			}
			System.setProperty("java.version", "1.5.0");
			assertFalse(ClientPanel.IsJavaVersionOK());
		}
		finally
		{
			System.setProperty("java.version", saved);
		}
	}

	/** The status labels' texts, top to bottom: the heading, the total and the unit line. */
	static String[] labels(ClientPanel panel)
	{
		List<JLabel> l = components(panel, JLabel.class);
		String[] texts = new String[l.size()];
		for (int i = 0; i < texts.length; ++i)
			texts[i] = l.get(i).getText();
		return texts;
	}

	static HoverButtonPanel[] buttons(ClientPanel panel)
	{
		// Each button is stored at its charity id. This assumes the ids are 0 to 3; any other id
		// would throw.
		HoverButtonPanel[] b = new HoverButtonPanel[4];
		for (HoverButtonPanel h : components(panel, HoverButtonPanel.class))
			b[h.charity] = h;
		return b;
	}

	static <T> List<T> components(Container parent, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		// The search recurses into containers that do not match, in child order. A matching
		// component's own children are not searched.
		for (Component c : parent.getComponents())
		{
			if (type.isInstance(c))
				found.add(type.cast(c));
			else if (c instanceof Container)
				found.addAll(components((Container)c, type));
		}
		return found;
	}

	static void mouse(final Component c, final int id) throws Exception
	{
		// A single-click event at (5, 5), inside every button, with no modifiers, delivered on the
		// event thread.
		onEdt(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), 0, 5, 5, 1, false)));
	}

	/** The colour in the middle of the button as it paints itself now. */
	static int shown(HoverButtonPanel b)
	{
		BufferedImage img = new BufferedImage(b.getWidth(), b.getHeight(), BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		b.paint(g);
		g.dispose();
		// The centre pixel is used, because every one of the three images has a single colour at
		// its corner.
		return img.getRGB(b.getWidth() / 2, b.getHeight() / 2);
	}

	static int rgb(Image image)
	{
		// Assumes the image is a BufferedImage and reads its top-left pixel.
		return ((BufferedImage)image).getRGB(0, 0);
	}

	static void onEdt(Runnable r) throws Exception
	{
		// Blocks until the task has run on the event thread. invokeAndWait throws if called from
		// the event thread itself.
		SwingUtilities.invokeAndWait(r);
	}

	static void waitFor(BooleanSupplier condition) throws Exception
	{
		// Polls every 20 ms and fails after 5 seconds, so a panel that never updates fails the
		// test instead of hanging it.
		long deadline = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean())
		{
			assertTrue(System.currentTimeMillis() < deadline, "timed out");
			Thread.sleep(20);
		}
	}
}
