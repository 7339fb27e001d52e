/*
 * Positions children by hand on a panel with no layout manager, paints an optional background
 * picture and runs threads that call repaint. Each add method records a child in one of four
 * groups of parallel lists, and every paintComponent call recomputes all child bounds from the
 * current panel size before Swing paints the children, so positions follow resizes. Children
 * placed by coordinates are set first, then children anchored to the right or bottom of another
 * child once that anchor is settled. remove keeps the parallel lists aligned, and the regen
 * methods start threads that repaint at the rate set by setFPS.
 */
package veldeTix.gInterfaces;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.JPanel;

public class GPanel extends JPanel
{
    private static final long serialVersionUID = -8124933960751023317L;
    
    public GPanel() {
        super();
        // With no layout manager, the setBounds calls made in paintComponent are the only
        // positioning; a layout manager would move the children again.
        setLayout(null);
    }


    //ajouts de components
    
    private ArrayList<Component> unresizedComp = new ArrayList<Component>();
    /**
     * Index i holds the position of the child at index i of unresizedComp, in thousandths of the
     * panel's width and height; width and height stay 0 and are not read.
     */
    private ArrayList<Rectangle> unresizedCompRelativeRectangle = new ArrayList<Rectangle>();
    
    public void add(Component comp, int x, int y) { //de 0 à 1000
        // A component already in the panel, however it was added, is ignored, so its first
        // placement stays in force.
        boolean notYetAdded = true;
        for (int i=0; i<getComponentCount(); i++)
            if (getComponent(i)==comp)
                notYetAdded = false;
        if (notYetAdded) {
            super.add(comp);
            unresizedComp.add(comp);
            unresizedCompRelativeRectangle.add(new Rectangle(x,y,0,0));
        }
    }
    
    private ArrayList<Component> resizedComp = new ArrayList<Component>();
    private ArrayList<Rectangle> resizedCompRelativeRectangle = new ArrayList<Rectangle>();
    
    /**
     * All four values are thousandths of the panel size, so (500, 0, 500, 1000) covers the right
     * half at any size.
     */
    public void add(Component comp, int x, int y, int w, int h) { //de 0 à 1000
        boolean notYetAdded = true;
        for (int i=0; i<getComponentCount(); i++)
            if (getComponent(i)==comp)
                notYetAdded = false;
        if (notYetAdded) {
            super.add(comp);
            resizedComp.add(comp);
            resizedCompRelativeRectangle.add(new Rectangle(x,y,w,h));
        }
    }
    
    private ArrayList<Component> ancredCompToRight = new ArrayList<Component>();
    private ArrayList<Component> ancreToRight = new ArrayList<Component>();
    /**
     * With the two lists above, index i holds the anchored child, the child it sits right of, and
     * the gap in pixels.
     */
    private ArrayList<Integer> espaceToRight = new ArrayList<Integer>();
    
    /**
     * The anchor is not added here; an anchor outside the anchored groups counts as already
     * placed, so its current bounds are used as they are.
     */
    public void addToRight(Component comp, Component ancre, int espace)
    {
        boolean notYetAdded = true;
        for (int i=0; i<getComponentCount(); i++)
            if (getComponent(i)==comp)
                notYetAdded = false;
        if (notYetAdded) {
            super.add(comp);
            ancredCompToRight.add(comp);
            ancreToRight.add(ancre);
            espaceToRight.add(espace);
        }
    }

    private ArrayList<Component> ancredCompToBottom = new ArrayList<Component>();
    private ArrayList<Component> ancreToBottom = new ArrayList<Component>();
    private ArrayList<Integer> espaceToBottom = new ArrayList<Integer>();
    
    public void addToBottom(Component comp, Component ancre, int espace)
    {
        boolean notYetAdded = true;
        for (int i=0; i<getComponentCount(); i++)
            if (getComponent(i)==comp)
                notYetAdded = false;
        if (notYetAdded) {
            super.add(comp);
            ancredCompToBottom.add(comp);
            ancreToBottom.add(ancre);
            espaceToBottom.add(espace);
        }
    }
    
    
    //fond l'image de fond, ensuite le fond prendra le dessus aux couches sup. (utiliser setBackground au mieux)
    //si unresized alors utilisera le rate pour pouvoir calculer la position de l'image sur le panel agrandi
    
    private BufferedImage fond=null;
    private boolean unresized;
    
    public void setBackgroundPicture(BufferedImage fond, boolean unresized)
    {
        this.fond=fond;
        this.unresized=unresized;
        
        // Fully transparent, so the fill done by super.paintComponent at the end of paintComponent
        // leaves the picture visible. Not opaque, so Swing paints what lies behind the panel first
        // and no stale pixels stay where the picture leaves room.
        setBackground(new Color(0,0,0,0));
        setOpaque(false);
    }
    
    public void removeBackgroundPicture()
    {
        this.fond=null;
        setBackground(new Color(238,238,238));
        setOpaque(true);
    }
    
    /**
     * Stays -1 until a paint with a picture drawn unresized; only that branch updates it.
     */
    private float rate=-1;
    
    @Override
    public void paintComponent(Graphics g)
    {
        if (fond!=null) {
            if (unresized) {
                // Fills the whole panel with the current background colour before the picture is
                // drawn, so after a call to setBackground the margins around the picture show that
                // colour.
                g.setColor(getBackground());
                g.fillRect(0, 0, getWidth(), getHeight());
                // Uses the larger scale at which the whole picture still fits. The rest shows
                // what lies behind the panel.
                rate = Math.min(((float)getWidth())/fond.getWidth(), ((float)getHeight())/fond.getHeight());
                int imW = (int)(fond.getWidth()*rate);
                int imH = (int)(fond.getHeight()*rate);
                g.drawImage(fond, (getWidth()-imW)/2, (getHeight()-imH)/2, imW, imH, this);
            } else g.drawImage(fond, 0, 0, getWidth(), getHeight(), null);
        }
        
        for (int i=0; i<resizedComp.size(); i++) {
            // Width and height round up while x and y round down, so neighbouring cells leave no
            // gap: width 333 on a 500 pixel panel gives 166500/1000 = 166 with remainder 500,
            // hence 167 pixels.
            int w = resizedCompRelativeRectangle.get(i).width*getWidth()/1000;
            if (resizedCompRelativeRectangle.get(i).width*getWidth()%1000 != 0) w +=1;
            int h = resizedCompRelativeRectangle.get(i).height*getHeight()/1000;
            if (resizedCompRelativeRectangle.get(i).height*getHeight()%1000 != 0) h +=1;
            resizedComp.get(i).setBounds(resizedCompRelativeRectangle.get(i).x*getWidth()/1000,
                resizedCompRelativeRectangle.get(i).y*getHeight()/1000,
                w,
                h);
        }
        
        for (int i=0; i<unresizedComp.size(); i++) {
            // Only the position scales with the panel; the size is the child's preferred size at
            // each paint.
            unresizedComp.get(i).setBounds(unresizedCompRelativeRectangle.get(i).x*getWidth()/1000,
                                            unresizedCompRelativeRectangle.get(i).y*getHeight()/1000,
                                            (int)unresizedComp.get(i).getPreferredSize().getWidth(),
                                            (int)unresizedComp.get(i).getPreferredSize().getHeight());
        }
        
        ArrayList<Component> toBePlacedComponents = new ArrayList<Component>();
        
        for (int i=0; i<ancredCompToBottom.size(); i++)
            toBePlacedComponents.add(ancredCompToBottom.get(i));
        
        for (int i=0; i<ancredCompToRight.size(); i++)
            toBePlacedComponents.add(ancredCompToRight.get(i));
        
        // Each pass places every child whose anchor is no longer waiting, so a chain where A sits
        // under B and B right of C settles over several passes; the loop runs until no child is
        // left waiting.
        while (!toBePlacedComponents.isEmpty()) {
            for (int i=0; i<ancredCompToBottom.size(); i++) 
                if (!toBePlacedComponents.contains(ancreToBottom.get(i))) {
                    // Left edge lines up with the anchor and the top sits espace pixels below the
                    // anchor's bottom edge; the size is the preferred size.
                    ancredCompToBottom.get(i).setBounds(ancreToBottom.get(i).getX(),
                                                        ancreToBottom.get(i).getY() + ancreToBottom.get(i).getHeight() + espaceToBottom.get(i),
                                                        (int)ancredCompToBottom.get(i).getPreferredSize().getWidth(),
                                                        (int)ancredCompToBottom.get(i).getPreferredSize().getHeight());
                    toBePlacedComponents.remove(ancredCompToBottom.get(i));
                }
            for (int i=0; i<ancredCompToRight.size(); i++)
                if (!toBePlacedComponents.contains(ancreToRight.get(i))) {
                    // Top lines up with the anchor and the left edge sits espace pixels past the
                    // anchor's right edge.
                    ancredCompToRight.get(i).setBounds(ancreToRight.get(i).getX() + ancreToRight.get(i).getWidth() + espaceToRight.get(i),
                                                        ancreToRight.get(i).getY(),
                                                        (int)ancredCompToRight.get(i).getPreferredSize().getWidth(),
                                                        (int)ancredCompToRight.get(i).getPreferredSize().getHeight());
                    toBePlacedComponents.remove(ancredCompToRight.get(i));
                }
        }
        
        // With no picture the panel is opaque, so this fills it with the background colour;
        // GImagePanel relies on this fill for its black backdrop before drawing its image.
        super.paintComponent(g);
    }
    
    public float getImageRate() {
        return rate;
    }

    
    @Override
    public void remove(Component comp) 
    {
        super.remove(comp);
        
        // Each list is scanned in full and i steps back after a removal so the element that
        // shifted into slot i is checked; the parallel lists lose the same index to stay aligned.
        for (int i=0; i<unresizedComp.size(); i++) {
            if (comp == unresizedComp.get(i)) {
               unresizedComp.remove(i);
               unresizedCompRelativeRectangle.remove(i); i--;
            }
        }
        
        for (int i=0; i<resizedComp.size(); i++) {
            if (comp==resizedComp.get(i)) {
                resizedComp.remove(i);
                resizedCompRelativeRectangle.remove(i); i--;
            }
        }
        
        for (int i=0; i<ancredCompToRight.size(); i++) {
            if (comp==ancredCompToRight.get(i)) {
                ancredCompToRight.remove(i); ancreToRight.remove(i); espaceToRight.remove(i); i--;
            }
        }

        for (int i=0; i<ancredCompToBottom.size(); i++) {
            if (comp==ancredCompToBottom.get(i)) {
                ancredCompToBottom.remove(i); ancreToBottom.remove(i); espaceToBottom.remove(i); i--;
            }
        }
    }
    
    /**
     * A thread that starts itself in its constructor, waits for each listed thread to end in list
     * order, then runs methodToRun on its own thread; an interrupted join prints the trace and
     * moves on to the next thread.
     */
    protected abstract class MethodLauncher extends Thread {
        ArrayList<Thread> threadList;
        
        public MethodLauncher(Thread thread) {
            threadList = new ArrayList<Thread>();
            threadList.add(thread);
            start();
        }
        
        public MethodLauncher(ArrayList<Thread> threadList) {
            this.threadList = threadList;
            start();
        }
        
        @Override
        public void run() {
            for (int i=0; i<threadList.size(); i++) {
                try {
                    threadList.get(i).join();
                } catch (InterruptedException e) {
                e.printStackTrace();
                }
            }
            methodToRun();
        }
        
        public abstract void methodToRun();
    }
    
    private RepaintRecaller repaintRecaller = null;
    private boolean regenContinuouslyState = false;
    private RepaintContinuouslyRecaller repaintContinuouslyRecaller = null;
    
    /**
     * Acts only when the state changes, so repeated calls with the same value neither start a
     * second thread nor touch a stopped one; turning off sets a flag that the thread reads after
     * its current sleep.
     */
    public void regenContinuously(boolean regenContinuouslyState)
    {
        if (this.regenContinuouslyState != regenContinuouslyState) {
            this.regenContinuouslyState = regenContinuouslyState;
            if (regenContinuouslyState) repaintContinuouslyRecaller = new RepaintContinuouslyRecaller();
            else repaintContinuouslyRecaller.continu = false;
        }
    }

    private class RepaintContinuouslyRecaller extends Thread {
        /**
         * Volatile so the false written by regenContinuously on the caller's thread is seen by
         * this loop.
         */
        public volatile boolean continu = true;
        
        public RepaintContinuouslyRecaller() {
            start();
        }
        
        @Override
        public void run() {
            repaint();
            try {
                while (continu) {
                    // Integer division: the default 60 fps sleeps 16 ms, above 1000 fps the sleep
                    // is 0 ms, and 0 fps throws ArithmeticException.
                    Thread.sleep(1000/fps);
                    repaint();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Keeps repainting until threadToJoin ends. The thread is added to a recaller that still waits
     * for threads instead of starting a second one.
     */
    public synchronized void regenWhile(Thread threadToJoin) {
        // A recaller that has ended, or whose list is empty and so is leaving its loop, is
        // replaced, because a thread added to it would not be watched.
        if (repaintRecaller==null) {
            repaintRecaller = new RepaintRecaller(threadToJoin);
        } else if (repaintRecaller.getState() == Thread.State.TERMINATED || repaintRecaller.threadsToJoin.isEmpty())
            repaintRecaller = new RepaintRecaller(threadToJoin);
        else repaintRecaller.addThread(threadToJoin);
    }
    
    public synchronized void regenWhile(ArrayList<Thread> threadsToJoin) {
        if (repaintRecaller==null) {
            repaintRecaller = new RepaintRecaller(threadsToJoin);
        } else if (repaintRecaller.getState() == Thread.State.TERMINATED || repaintRecaller.threadsToJoin.isEmpty()) {
            repaintRecaller = new RepaintRecaller(threadsToJoin);
        } else repaintRecaller.addThread(threadsToJoin);
    }
    
    /**
     * Read at each sleep by both repaint threads, so a change applies from their next wait.
     */
    private int fps=60;
    
    public void setFPS(int fps) {this.fps=fps;}
    
    private class RepaintRecaller extends Thread {
        /**
         * Shared with regenWhile callers; after construction, changes happen under the panel's
         * monitor.
         */
        private ArrayList<Thread> threadsToJoin = new ArrayList<Thread>();
        
        public RepaintRecaller(Thread threadToJoin) {
            addThread(threadToJoin);
            start();
        }
        
        public RepaintRecaller(ArrayList<Thread> threadsToJoin) {
            addThread(threadsToJoin);
            start();
        }
        
        public void addThread(Thread threadToJoin) {
            threadsToJoin.add(threadToJoin);
        }
        
        public void addThread(ArrayList<Thread> threadsToJoin) {
            for (int i=0; i<threadsToJoin.size(); i++)
                this.threadsToJoin.add(threadsToJoin.get(i));
        }
        
        @Override
        public void run() {
            // Repaints once right away so the change shows without waiting a full frame.
            repaint();
            try {
                while (!threadsToJoin.isEmpty()) {
                    Thread.sleep(1000/fps);
                    // Ended threads are removed before the repaint, so one last repaint follows
                    // the end of the final thread. regenWhile holds the same lock, and gives an
                    // emptied list no more threads.
                    synchronized (GPanel.this) {
                        for (int i=0; i<threadsToJoin.size(); i++) if (threadsToJoin.get(i).getState()==Thread.State.TERMINATED) {threadsToJoin.remove(threadsToJoin.get(i)); i--;}
                    }
                    repaint();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
