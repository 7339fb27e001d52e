/*
 * Tests GPanel's layout, background painting and repaint threads without a window. paint sizes a
 * panel and draws it into an ARGB picture, after which component bounds and pixels are checked.
 * Layout tests cover placement in thousandths at preferred size, sizes rounded up, anchored
 * chains, duplicate adds and removal. Thread tests hold threads open with latches through waiting,
 * and use CountingPanel, which records the calling thread of each repaint instead of painting.
 * This lets them assert when MethodLauncher and the repainting thread run, and when they stop.
 */
package veldeTix.gInterfaces;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import javax.swing.JLabel;

import org.junit.Test;

public class GPanelTest
{
    /** Sizes the panel and paints it into a new picture, as a window would. */
    static BufferedImage paint(GPanel panel, int w, int h) {
        // The size is set first so the painted picture and the bounds checked afterwards both
        // correspond to w by h.
        panel.setSize(w, h);
        // ARGB keeps the alpha channel, which the background test reads to tell painted band
        // pixels from untouched ones.
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics g = image.createGraphics();
        panel.paint(g);
        g.dispose();
        return image;
    }
    
    static BufferedImage redPicture(int w, int h) {
        BufferedImage picture = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics g = picture.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, w, h);
        g.dispose();
        return picture;
    }
    
    private static Component comp(int w, int h) {
        JLabel label = new JLabel("x");
        // The two-coordinate add places a component at this preferred size, as the first test
        // asserts.
        label.setPreferredSize(new Dimension(w, h));
        return label;
    }
    
    @Test
    public void addPlacesByThousandthsAtPreferredSizeAndIgnoresAChild() {
        GPanel panel = new GPanel();
        Component c = comp(50, 20);
        panel.add(c, 250, 500);
        // Adding the same child again is ignored: the count stays 1 and the first placement
        // stands, 250 and 500 thousandths of 800 by 600, that is 200 and 300.
        panel.add(c, 0, 0, 100, 100);
        paint(panel, 800, 600);
        assertEquals(1, panel.getComponentCount());
        assertEquals(new Rectangle(200, 300, 50, 20), c.getBounds());
    }
    
    @Test
    public void addWithSizeRoundsTheSizeUp() {
        GPanel panel = new GPanel();
        Component c = comp(1, 1);
        panel.add(c, 500, 250, 250, 500);
        paint(panel, 801, 600);
        // x is 500 thousandths of 801, or 400.5, shown as 400, while the width, 250 thousandths of
        // 801, or 200.25, is rounded up to 201; y 150 and height 300 are exact.
        assertEquals(new Rectangle(400, 150, 201, 300), c.getBounds());
    }
    
    @Test
    public void anchoredComponentsFollowTheirAnchorsAlongAChain() {
        GPanel panel = new GPanel();
        Component a = comp(50, 20), right = comp(30, 10), below = comp(40, 15);
        // Added before its own anchor, so it can only be placed on a later pass.
        panel.addToBottom(below, right, 7);
        panel.addToRight(right, a, 5);
        panel.add(a, 100, 100);
        paint(panel, 1000, 1000);
        // right sits 5 past a's right edge (100+50+5) at a's y; below takes right's x and sits 7
        // under its bottom edge (100+10+7).
        assertEquals(new Rectangle(155, 100, 30, 10), right.getBounds());
        assertEquals(new Rectangle(155, 117, 40, 15), below.getBounds());
    }
    
    @Test
    public void backgroundPictureIsStretchedOrKeptInProportionThenRemoved() {
        BufferedImage picture = redPicture(200, 100);
        int red = Color.RED.getRGB();
        GPanel panel = new GPanel();
        
        // false stretches the 200x100 picture over the whole 400x400 panel, so opposite corners
        // are both red.
        panel.setBackgroundPicture(picture, false);
        BufferedImage shown = paint(panel, 400, 400);
        assertEquals(red, shown.getRGB(0, 0));
        assertEquals(red, shown.getRGB(399, 399));
        
        panel.setBackgroundPicture(picture, true);
        shown = paint(panel, 400, 400);
        // Keeping proportions, 400/200 gives rate 2, so the picture is drawn 400x200 and centred,
        // with bands at rows 0-99 and 300-399.
        assertEquals(2f, panel.getImageRate(), 0f);
        assertNotEquals(red, shown.getRGB(200, 99));
        assertEquals(red, shown.getRGB(0, 100));
        assertEquals(red, shown.getRGB(399, 299));
        assertNotEquals(red, shown.getRGB(200, 300));
        // Swing repaints an opaque panel alone, so bands left unpainted would keep stale pixels.
        assertFalse(panel.isOpaque() && shown.getRGB(200, 300) >>> 24 != 255);
        
        panel.removeBackgroundPicture();
        shown = paint(panel, 400, 400);
        // Without a picture the panel paints its plain grey background and is opaque again.
        assertEquals(new Color(238, 238, 238).getRGB(), shown.getRGB(200, 200));
        assertTrue(panel.isOpaque());
    }
    
    @Test
    public void removedComponentIsNoLongerPlaced() {
        GPanel panel = new GPanel();
        Component gone = comp(10, 10), kept = comp(20, 20);
        panel.add(gone, 100, 100);
        panel.add(kept, 500, 500);
        panel.remove(gone);
        // Bounds are set by hand after removal, so a later layout pass that still touched the
        // component would change them.
        gone.setBounds(1, 2, 3, 4);
        paint(panel, 1000, 1000);
        assertNull(gone.getParent());
        assertEquals(new Rectangle(1, 2, 3, 4), gone.getBounds());
        assertEquals(new Rectangle(500, 500, 20, 20), kept.getBounds());
    }
    
    /** Starts a thread that runs until the latch is released. */
    private static Thread waiting(CountDownLatch latch) {
        Thread t = new Thread(() -> {
            try {
                latch.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        t.start();
        return t;
    }
    
    @Test
    public void methodLauncherRunsOnceEveryThreadHasEnded() throws Exception {
        GPanel panel = new GPanel();
        CountDownLatch release = new CountDownLatch(1);
        Thread first = waiting(release), second = waiting(release);
        List<String> runs = new CopyOnWriteArrayList<String>();
        // The launcher is never started here, so the test relies on construction alone to run
        // methodToRun; each record shows whether the awaited threads were alive and whether it ran
        // on the launcher's own thread.
        Thread one = panel.new MethodLauncher(first) {
            public void methodToRun() {
                runs.add("one " + first.isAlive() + " " + (Thread.currentThread() == this));
            }
        };
        Thread list = panel.new MethodLauncher(new ArrayList<Thread>(Arrays.asList(first, second))) {
            public void methodToRun() {
                runs.add("list " + first.isAlive() + second.isAlive() + " " + (Thread.currentThread() == this));
            }
        };
        // Nothing may run while both waiting threads are still held by the latch.
        Thread.sleep(100);
        assertTrue(runs.isEmpty());
        release.countDown();
        one.join(10000);
        list.join(10000);
        assertTrue(runs.contains("one false true"));
        assertTrue(runs.contains("list falsefalse true"));
        // Exactly two records show that each launcher ran methodToRun once.
        assertEquals(2, runs.size());
    }
    
    /** Counts repaints and the threads that ask for them. */
    static class CountingPanel extends GPanel {
        private static final long serialVersionUID = 1L;
        /**
         * A copy-on-write list, because repaints are recorded from background threads while the
         * test thread reads the list.
         */
        final List<Thread> callers = new CopyOnWriteArrayList<Thread>();
        
        @Override
        public void repaint() {
            // JPanel's constructor repaints before this class's fields are set.
            if (callers != null) callers.add(Thread.currentThread());
        }
        
        void awaitRepaints(int count) throws InterruptedException {
            // Polls every 10 ms for roughly 10 seconds at most, then fails if fewer than count
            // repaints have arrived.
            for (int i=0; i<1000 && callers.size()<count; i++) Thread.sleep(10);
            assertTrue(callers.size() >= count);
        }
    }
    
    @Test
    public void regenContinuouslyRepaintsAtTheSetPaceUntilStopped() throws Exception {
        CountingPanel panel = new CountingPanel();
        // Stopping before anything has started is harmless, and starting twice in a row must not
        // add a second repainting thread, which the distinct-thread check asserts.
        panel.regenContinuously(false);
        // 20 frames per second means a 50 ms sleep between repaints, which the bound below relies
        // on.
        panel.setFPS(20);
        long start = System.nanoTime();
        panel.regenContinuously(true);
        panel.regenContinuously(true);
        panel.awaitRepaints(4);
        panel.regenContinuously(false);
        long elapsedMs = (System.nanoTime() - start) / 1000000;
        Thread recaller = panel.callers.get(0);
        // The first recorded caller is the repainting thread; once stopped, it has to end within
        // the join timeout.
        recaller.join(10000);
        assertFalse(recaller.isAlive());
        // One repaint at start, then at most one per 50 ms sleep.
        assertTrue(panel.callers.size() <= elapsedMs / 50 + 2);
        assertEquals(1, panel.callers.stream().distinct().count());
    }
    
    @Test
    public void regenWhileRepaintsUntilEveryGivenThreadHasEnded() throws Exception {
        CountingPanel panel = new CountingPanel();
        CountDownLatch releaseFirst = new CountDownLatch(1), releaseSecond = new CountDownLatch(1);
        Thread first = waiting(releaseFirst), second = waiting(releaseSecond);
        panel.regenWhile(first);
        panel.awaitRepaints(2);
        // A second call while repainting still runs must keep it alive after first ends, since
        // second is still waiting.
        panel.regenWhile(new ArrayList<Thread>(Arrays.asList(second)));
        releaseFirst.countDown();
        first.join();
        int afterFirst = panel.callers.size();
        panel.awaitRepaints(afterFirst + 3);
        Thread recaller = panel.callers.get(0);
        assertTrue(recaller.isAlive());
        releaseSecond.countDown();
        recaller.join(10000);
        assertFalse(recaller.isAlive());
        // Every repaint so far came from one thread, so the second regenWhile reused the running
        // repainter instead of starting another.
        assertEquals(1, panel.callers.stream().distinct().count());
        
        // Once the recaller has ended, a new thread starts a new one.
        CountDownLatch releaseThird = new CountDownLatch(1);
        int before = panel.callers.size();
        panel.regenWhile(waiting(releaseThird));
        panel.awaitRepaints(before + 1);
        releaseThird.countDown();
        // The first repaint after before comes from a new thread, not from the one that has ended.
        assertNotSame(recaller, panel.callers.get(before));
    }
}
