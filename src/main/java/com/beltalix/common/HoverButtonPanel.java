/*
 * Draws a charity button as one of three images, chosen by the selected and hover flags, and turns
 * a mouse press into an ActionEvent for its listener. Init must run before use: it stores the
 * listener and charity index, loads the charityN_off, _hover and _on images relative to the
 * charity1_off.png resource, and sizes the panel to the off image. The owner drives Select and
 * Unselect, while the hover flag follows the pointer.
 */
package com.beltalix.common;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.GroupLayout;
import javax.swing.JPanel;

public class HoverButtonPanel extends JPanel
{
	Image imageOff = null;
	Image imageHover = null;
	Image imageOn = null;
	
	boolean isHovering = false;
	boolean isSelected = false;
	int charity;
	ActionListener actionListener = null;
	
	/**
	 * Base for resolving sibling image names, so "charity2_on.png" is looked up in the same
	 * resource folder.
	 */
	static final URL urlContext = HoverButtonPanel.class.getResource("charity1_off.png");
	
    /** Creates new form HoverButtonPanel */
    public HoverButtonPanel()
    {
        initComponents();
    }
    
    public void Init(ActionListener listen, int ch)
    {
    	actionListener = listen;
    	charity = ch;
    	
    	// Any load failure is swallowed, and images read before the failure stay set; e.g. if the
    	// hover image fails, imageOff is kept while imageHover and imageOn stay null.
    	try
    	{
	    	imageOff = ImageIO.read(new URL(urlContext, "charity" + ch + "_off" + ".png"));
	    	imageHover = ImageIO.read(new URL(urlContext, "charity" + ch + "_hover" + ".png"));
	    	imageOn = ImageIO.read(new URL(urlContext, "charity" + ch + "_on" + ".png"));
    	}
    	catch(Exception e)
    	{
    	}

    	
    	// Set panel size, or keep the layout's size when the off image failed to load
    	if(imageOff == null)
    		return;
    	this.setPreferredSize(new Dimension(imageOff.getWidth(this), imageOff.getHeight(this)));
    	this.setSize(new Dimension(imageOff.getWidth(this), imageOff.getHeight(this)));
    }
    
    @Override
    protected void paintComponent(Graphics g)
    {
    	// have to call super or else the background isn't repainted
    	super.paintComponent(g);
    	
    	// With any of the three images missing, only the background is painted.
    	if(imageOff == null || imageOn == null || imageHover == null)
    		return;
    	
    	// Selection wins over hover, so a selected button keeps its on image while the pointer is
    	// over it.
    	if(isSelected)
    	{
    		g.drawImage(imageOn, 0, 0, imageOn.getWidth(this), imageOn.getHeight(this), this);
    	}
    	else
    	{
    		if(isHovering)
        		g.drawImage(imageHover, 0, 0, imageHover.getWidth(this), imageHover.getHeight(this), this);
        	else
        		g.drawImage(imageOff, 0, 0, imageOff.getWidth(this), imageOff.getHeight(this), this);
    	}
    }
    
    public void Select()
    {
    	// Repaints only when the flag actually changes; Unselect mirrors this.
    	if(!isSelected)
    	{
    		isSelected = true;
    		repaint();
    	}
    }
    public void Unselect()
    {
    	if(isSelected)
    	{
    		isSelected = false;
    		repaint();
    	}
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        setPreferredSize(new Dimension(100, 100));
        addMouseListener(new MouseAdapter() {
            public void mouseEntered(MouseEvent evt) {
                formMouseEntered(evt);
            }
            public void mouseExited(MouseEvent evt) {
                formMouseExited(evt);
            }
            public void mousePressed(MouseEvent evt) {
                formMousePressed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 103, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 91, Short.MAX_VALUE)
        );
    }// </editor-fold>//GEN-END:initComponents

    private void formMouseEntered(MouseEvent evt) {//GEN-FIRST:event_formMouseEntered
        isHovering = true;
        
        repaint();
    }//GEN-LAST:event_formMouseEntered

    private void formMouseExited(MouseEvent evt) {//GEN-FIRST:event_formMouseExited
        isHovering = false;
        
        repaint();
    }//GEN-LAST:event_formMouseExited

    /**
     * Fires on press rather than click, and needs Init first, since the listener is called without
     * a null check.
     */
    private void formMousePressed(MouseEvent evt) {//GEN-FIRST:event_formMousePressed
    	// Dispatch the click to our parent, with the charity as the event id
        ActionEvent e = new ActionEvent(this, charity, "press");
        actionListener.actionPerformed(e);
    }//GEN-LAST:event_formMousePressed

}
