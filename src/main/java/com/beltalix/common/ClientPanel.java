/*
 * Shows four charity buttons above three status labels and keeps a running donation total for each
 * charity. A press on a HoverButtonPanel comes back to actionPerformed as an ActionEvent whose id
 * is the charity index. actionPerformed then calls SetCharity, which highlights that button and
 * passes the choice to the PluraControl. An UpdateValuesTask timer, created in the constructor,
 * calls UpdateDonatedAmount on each tick; that method adds to the selected charity's total only
 * while pluraState is RUNNING and writes the total and its unit into the labels. SetPluraState
 * records the state and, on the Swing event thread, shows a message for the initializing and error
 * states, while IsJavaVersionOK is a static check of the running Java version.
 */
package com.beltalix.common;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.ImageObserver;
import java.text.DecimalFormat;
import java.util.Date;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

public class ClientPanel extends JPanel implements ImageObserver, MouseListener, ActionListener
{
	public enum PluraState
	{
		INITIALIZING,
		RUNNING,
		SWITCHING_CHARITY,
		ERROR_PLURA_DISABLED,
		ERROR_CONNECT_PLURA,
		ERROR
	};
	
	/**
	 * The arrays below are sized with numCharities, so charity ids run from 0 to 3 and index both
	 * hoverButtonPanels and donatedAmount.
	 */
	public final int numCharities = 4;
	/**
	 * Index of the chosen charity, or -1 while none is chosen; SetCharity compares against it to
	 * skip repeated selections, and UpdateDonatedAmount uses it to index donatedAmount.
	 */
	public int      selectedCharity = -1;
	public PluraState pluraState;
	/**
	 * Stays null until SetPluraControl is called; SetCharity checks for null, but
	 * UpdateDonatedAmount calls it directly once the state is RUNNING, so it must be set before
	 * that state is entered.
	 */
	private PluraControl pluraControl;
	
	/**
	 * Indexed by charity id, one HoverButtonPanel per slot.
	 */
	HoverButtonPanel hoverButtonPanels[];
	/**
	 * Running totals per charity, in the units UpdateDonatedAmount shows for that index.
	 */
	double donatedAmount[];	
	/**
	 * Start of the interval that the next RUNNING tick turns into donated minutes.
	 */
	private Date lastDonatedAmountUpdate;
	private UpdateValuesTask updateValuesTask;
	
	/**
	 * Groups thousands and keeps three decimals, e.g. 1234.5 formats as "1,234.500" and 0 as
	 * "0.000".
	 */
	private static final DecimalFormat amountDonatedFormat = new DecimalFormat("#,##0.000");
    /** Creates new form ClientPanel */
    public ClientPanel()
    {
        // Must run first: it creates the four hover panels and the labels that the lines below
        // read.
        initComponents();
        
        // Slot order fixes each button's charity id: the Init loop gives panel i the id i, so it
        // reports i on a press and loads the charity-i images.
        hoverButtonPanels = new HoverButtonPanel[numCharities];
        hoverButtonPanels[0] = hoverButtonPanel0;
        hoverButtonPanels[1] = hoverButtonPanel1;
        hoverButtonPanels[2] = hoverButtonPanel2;
        hoverButtonPanels[3] = hoverButtonPanel3;
        
        for (int i = 0; i < numCharities; ++i)
        {
        	hoverButtonPanels[i].Init(this, i);
        }
        
        // Last thing, fix background colors
        this.setBackground(Color.white);
        // Overrides the red and green backgrounds set in initComponents.
        jPanel1.setBackground(Color.white);
        jPanel2.setBackground(Color.white);
        this.addMouseListener(this);
        
        // Init logic stuff
        pluraState = PluraState.INITIALIZING;
        selectedCharity = -1;
        lastDonatedAmountUpdate = new Date();
        
        donatedAmount = new double[numCharities];
        donatedAmount[0] = donatedAmount[1] = donatedAmount[2] = donatedAmount[3] = 0.0;
        
        updateValuesTask = new UpdateValuesTask(this);
        // The UpdateValuesTask constructor already started the timer with a 200 ms delay; this
        // call shortens the later intervals to 100 ms.
        updateValuesTask.scheduleNextTask();
    }
    
    public void SetPluraControl(PluraControl pc)
    {
    	pluraControl = pc;
    }
    
    /**
     * Selects charity c by highlighting its button, unhighlighting the rest and forwarding c to
     * the controller when one is set. A c equal to the current choice returns at once, so repeated
     * clicks don't call setCharity again; a c outside 0 to 3 unselects every button yet is still
     * stored and forwarded.
     */
    public void SetCharity(int c)
    {
    	if(c != selectedCharity)
    	{
	    	for(HoverButtonPanel h : hoverButtonPanels)
	        {
	        	if(h.charity == c)
	        		h.Select();
	        	else
	        		h.Unselect();
	        }
    		
    		if (pluraControl != null)
    			pluraControl.setCharity(c);
    		
    		selectedCharity = c;
    	}
    }
    
    /**
     * Narrows the stored double to float; charity must be 0 to 3, as it indexes donatedAmount
     * directly.
     */
    public float GetDonatedAmount(int charity)
    {
    	return (float)donatedAmount[charity];
    }
    
    /**
     * Overwrites all four totals with val, discarding what was accrued; the next display shows it
     * with three decimals, e.g. 5000 as "5,000.000".
     */
    public void forceBigDonationValue(int val)
    {
        donatedAmount[0] = val;
        donatedAmount[1] = val;
        donatedAmount[2] = val;
        donatedAmount[3] = val;
    }
    /**
     * Called on each timer tick. In RUNNING it turns the time since the previous tick into minutes
     * and adds to the selected charity's total. If the panel is visible and the controller reports
     * that same charity, it also writes the total and its unit into the labels. Needs
     * selectedCharity in 0 to 3 and a controller set while RUNNING.
     */
    public void UpdateDonatedAmount()
    {
        if (pluraState == PluraState.RUNNING)
        {
            // Time to update donated amount
            Date now = new Date();
            
            // Ticks outside RUNNING advance the timestamp too, so only time spent RUNNING counts.
            // E.g. a diff of 30000 ms gives 0.5 minutes; with getCPUPct() returning 0.5, the total
            // grows by 0.5.
            long diff = now.getTime() - lastDonatedAmountUpdate.getTime();
            
            // Figure out the time since last update
            float minutes = diff / (60.0f*1000.0f);
        
        
            // 2 ounces/grains/minutes/inches per minute, times the CPU scalar.
            donatedAmount[this.selectedCharity]     += minutes * pluraControl.getCPUPct() * 2.0f;

            lastDonatedAmountUpdate = new Date();

            // The total keeps growing while the controller still reports a different charity, e.g.
            // just after a switch, but the labels wait until both ids match.
            if (isVisible() && pluraControl.getCharityConnected() == this.selectedCharity)
            {
                // From top to bottom a tick can then read "You have donated", "12.500", "grains of
                // wheat".
                jLabelStatus1.setText(amountDonatedFormat.format(donatedAmount[this.selectedCharity]));
                
                jLabelStatus3.setText("You have donated");
                
                String msg = "";
                // Any id outside 0 to 3 leaves msg empty, which clears the unit label.
                switch (pluraControl.getCharityConnected())
                {
                    case 0: msg = "ounces of water"; break;
                    case 1: msg = "grains of wheat"; break;
                    case 2: msg = "minutes of education"; break;
                    case 3: msg = "square inches of rainforest"; break;
                }
                
                jLabelStatus2.setText(msg);
            }
        }
        else
        {
            lastDonatedAmountUpdate = new Date();
        }
    }
    
    /**
     * Stores the state at once, so the next timer tick already sees it, and queues the label
     * change on the Swing event thread. The Runnable reads the field, not the argument, so two
     * quick calls can both show the later state. RUNNING and SWITCHING_CHARITY have no case and
     * leave the labels as they are.
     */
    public void SetPluraState(PluraState state)
    {
    	pluraState = state;

    	SwingUtilities.invokeLater(new Runnable()
    	{
    		public void run()
    		{
		    	switch(pluraState)
		        {
				    case INITIALIZING:
				    {
				        // Each non-running state blanks the top label, shows "..." in the big
				        // label and puts its message in the bottom one.
				        jLabelStatus1.setText("...");
				        jLabelStatus3.setText("");
				        jLabelStatus2.setText("System is initializing...");
				        break;
				    }
				    case ERROR_PLURA_DISABLED:
				    {
				        jLabelStatus1.setText("...");
				        jLabelStatus3.setText("");
				        jLabelStatus2.setText("Error: Plura disabled.");
				        break;
				    }
				    case ERROR_CONNECT_PLURA:
				    {
				        jLabelStatus1.setText("...");
				        jLabelStatus3.setText("");
				        jLabelStatus2.setText("Error: Unable to connect to server. (will retry)");
				        break;
				    }
				    case ERROR:
				    {
				        jLabelStatus1.setText("...");
				        jLabelStatus3.setText("");
				        jLabelStatus2.setText("Error: Generic.");
				        break;
				    }
		        }
    		}
    	});
    }

	public void mousePressed(MouseEvent e) {
	}
	
	// Note this is for the "custom" animated buttons
	public void actionPerformed(ActionEvent e)
	{
		// HoverButtonPanel puts its charity index in the event id, so getID() is that index, e.g.
		// a press on the third button gives 2.
		SetCharity(e.getID());
	}

	public void mouseReleased(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mouseClicked(MouseEvent e) {
	}
	
	/**
	 * Splits java.version on dots and accepts 1.6 or later in the old "1.x" scheme and any major
	 * above 1 in the newer scheme. E.g. "1.8.0_292" gives major 1, minor 8 and true; "1.5.0" gives
	 * false; "17" gives major 17 and true. A first or second part that is not all digits, as in
	 * "17-ea", throws NumberFormatException.
	 */
	public static boolean IsJavaVersionOK()
	{
		String version = System.getProperty("java.version");
	    
		System.out.println("Detected Java version: " + version);
		
	    String[] split = version.split("\\.");
	    
	    int major = Integer.valueOf(split[0]);
	    // Newer versions may report only a major number, e.g. "17"
	    int minor = split.length > 1 ? Integer.valueOf(split[1]) : 0;
	    if(major > 1 || (major == 1 && minor >= 6))
	        return true;
	    else
	    	return false;
	}

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        buttonGroup1 = new ButtonGroup();
        buttonGroup2 = new ButtonGroup();
        buttonGroup3 = new ButtonGroup();
        jPanel1 = new JPanel();
        hoverButtonPanel0 = new HoverButtonPanel();
        hoverButtonPanel2 = new HoverButtonPanel();
        hoverButtonPanel3 = new HoverButtonPanel();
        hoverButtonPanel1 = new HoverButtonPanel();
        jPanel2 = new JPanel();
        jLabelStatus1 = new JLabel();
        jLabelStatus2 = new JLabel();
        jLabelStatus3 = new JLabel();

        setPreferredSize(new Dimension(640, 400));
        setRequestFocusEnabled(false);

        jPanel1.setBackground(new Color(255, 0, 0));

        hoverButtonPanel0.setBackground(new Color(255, 255, 255));

        GroupLayout hoverButtonPanel0Layout = new GroupLayout(hoverButtonPanel0);
        hoverButtonPanel0.setLayout(hoverButtonPanel0Layout);
        hoverButtonPanel0Layout.setHorizontalGroup(
            hoverButtonPanel0Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 49, Short.MAX_VALUE)
        );
        hoverButtonPanel0Layout.setVerticalGroup(
            hoverButtonPanel0Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 68, Short.MAX_VALUE)
        );

        hoverButtonPanel2.setBackground(new Color(255, 255, 255));

        GroupLayout hoverButtonPanel2Layout = new GroupLayout(hoverButtonPanel2);
        hoverButtonPanel2.setLayout(hoverButtonPanel2Layout);
        hoverButtonPanel2Layout.setHorizontalGroup(
            hoverButtonPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 89, Short.MAX_VALUE)
        );
        hoverButtonPanel2Layout.setVerticalGroup(
            hoverButtonPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 68, Short.MAX_VALUE)
        );

        hoverButtonPanel3.setBackground(new Color(255, 255, 255));

        GroupLayout hoverButtonPanel3Layout = new GroupLayout(hoverButtonPanel3);
        hoverButtonPanel3.setLayout(hoverButtonPanel3Layout);
        hoverButtonPanel3Layout.setHorizontalGroup(
            hoverButtonPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 67, Short.MAX_VALUE)
        );
        hoverButtonPanel3Layout.setVerticalGroup(
            hoverButtonPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 68, Short.MAX_VALUE)
        );

        hoverButtonPanel1.setBackground(new Color(255, 255, 255));

        GroupLayout hoverButtonPanel1Layout = new GroupLayout(hoverButtonPanel1);
        hoverButtonPanel1.setLayout(hoverButtonPanel1Layout);
        hoverButtonPanel1Layout.setHorizontalGroup(
            hoverButtonPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 116, Short.MAX_VALUE)
        );
        hoverButtonPanel1Layout.setVerticalGroup(
            hoverButtonPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 68, Short.MAX_VALUE)
        );

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Buttons sit in a row at fixed widths: 26 + 49 + 18 + 116 + 18 + 89 + 18 + 67 is 401, and
        // the trailing gap of at least 239 brings the row to the 640 used by the status labels.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(26, 26, 26)
                .addComponent(hoverButtonPanel0, GroupLayout.PREFERRED_SIZE, 49, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(hoverButtonPanel1, GroupLayout.PREFERRED_SIZE, 116, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(hoverButtonPanel2, GroupLayout.PREFERRED_SIZE, 89, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addComponent(hoverButtonPanel3, GroupLayout.PREFERRED_SIZE, 67, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(239, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(hoverButtonPanel0, GroupLayout.DEFAULT_SIZE, 68, Short.MAX_VALUE)
                    .addComponent(hoverButtonPanel1, GroupLayout.PREFERRED_SIZE, 68, GroupLayout.PREFERRED_SIZE)
                    .addComponent(hoverButtonPanel2, GroupLayout.DEFAULT_SIZE, 68, Short.MAX_VALUE)
                    .addComponent(hoverButtonPanel3, GroupLayout.DEFAULT_SIZE, 68, Short.MAX_VALUE))
                .addContainerGap())
        );

        jPanel2.setBackground(new Color(0, 153, 102));

        jLabelStatus1.setFont(new Font("Verdana", Font.BOLD, 24));
        jLabelStatus1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabelStatus1.setText("...");
        jLabelStatus1.setFocusable(false);

        jLabelStatus2.setFont(new Font("Verdana", Font.PLAIN, 18));
        jLabelStatus2.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabelStatus2.setText("...");
        jLabelStatus2.setFocusable(false);

        jLabelStatus3.setFont(new Font("Verdana", Font.PLAIN, 18));
        jLabelStatus3.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabelStatus3.setText("...");
        jLabelStatus3.setFocusable(false);

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jLabelStatus3, GroupLayout.DEFAULT_SIZE, 640, Short.MAX_VALUE)
            .addComponent(jLabelStatus1, GroupLayout.DEFAULT_SIZE, 640, Short.MAX_VALUE)
            .addComponent(jLabelStatus2, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 640, Short.MAX_VALUE)
        );
        // Stacks the labels top to bottom as jLabelStatus3, jLabelStatus1, jLabelStatus2, with the
        // last one fixed at 23 pixels high.
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addComponent(jLabelStatus3)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelStatus1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabelStatus2, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE))
        );

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // jPanel1 is fixed at 67 pixels high with the status panel below it at its preferred
        // height; a gap of at least 239 pixels underneath absorbs any extra height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, 67, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(239, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents


    // Variables declaration//GEN-BEGIN:variables
    private ButtonGroup buttonGroup1;
    private ButtonGroup buttonGroup2;
    private ButtonGroup buttonGroup3;
    private HoverButtonPanel hoverButtonPanel0;
    private HoverButtonPanel hoverButtonPanel1;
    private HoverButtonPanel hoverButtonPanel2;
    private HoverButtonPanel hoverButtonPanel3;
    private JLabel jLabelStatus1;
    private JLabel jLabelStatus2;
    private JLabel jLabelStatus3;
    private JPanel jPanel1;
    private JPanel jPanel2;
    // End of variables declaration//GEN-END:variables

}
