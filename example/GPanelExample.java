/*
 * Reads the picture named by the first argument, then on the Swing event thread builds a GPanel
 * with that picture kept in proportion behind its components. Components are placed in thousandths
 * of the panel, or next to an earlier one. Beside it sits a GImagePanel of the same picture, whose
 * click handler prints the picture pixel under the pointer. Both panels share one GridLayout row
 * in a window that ends the program when closed.
 */
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import veldeTix.gInterfaces.GImagePanel;
import veldeTix.gInterfaces.GPanel;

/**
 * Shows a picture behind a GPanel's components, and beside it a GImagePanel that prints the
 * picture point under each click.
 */
public class GPanelExample
{
    public static void main(String[] args) throws Exception {
        // Reading before invokeLater means a missing argument or unreadable file throws out of
        // main, not inside the event thread.
        BufferedImage picture = ImageIO.read(new File(args[0]));
        
        SwingUtilities.invokeLater(() -> {
            GPanel panel = new GPanel();
            panel.setBackgroundPicture(picture, true);
            JLabel title = new JLabel("GPanel");
            panel.add(title, 50, 50);
            JTextField field = new JTextField("400, 100, 500, 100");
            // The text repeats the four arguments: x, y, width and height, each in thousandths of
            // the panel's current size.
            panel.add(field, 400, 100, 500, 100);
            JButton right = new JButton("addToRight");
            // The button goes 10 pixels right of title, and the next one 10 pixels below this
            // button, so the chain follows title wherever it lands.
            panel.addToRight(right, title, 10);
            JButton bottom = new JButton("addToBottom");
            panel.addToBottom(bottom, right, 10);
            
            GImagePanel imagePanel = new GImagePanel(picture);
            imagePanel.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    // The click is in panel pixels; points on the black bands are clamped to the
                    // picture's edges.
                    System.out.println(imagePanel.getImagePointAt(e.getPoint()));
                }
            });
            
            JFrame frame = new JFrame("GPanelExample");
            frame.setLayout(new GridLayout(1, 2));
            frame.add(panel);
            frame.add(imagePanel);
            frame.setSize(1000, 500);
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setVisible(true);
        });
    }
}
