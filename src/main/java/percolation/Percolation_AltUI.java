package percolation;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.LinkedList;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * This program displays a "percolation" configuration, a two-dimensional
 * array of squares which are either filled or empty, with a number of controls
 * that let the user work with the configuration in various ways.
 */
public class Percolation_AltUI extends JPanel implements ActionListener {

    public static void main(String[] args) {
        JFrame window = new JFrame("Percolation");
        Percolation_AltUI board = new Percolation_AltUI();
        window.setContentPane(board);
        window.pack();
        window.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centers the packed window on the screen.
        window.setLocation((screenSize.width - window.getWidth()) / 2,
                (screenSize.height - window.getHeight()) / 2);
        window.setVisible(true);
    }

    /**
     * getRGB returns ARGB, so these constants include full alpha in order to compare equal to
     * pixel values.
     */
    private static final int COLOR_EMPTY = 0xff000000;  // Black
    private static final int COLOR_BLOB = 0xffffffff;   // White
    private static final int COLOR_MARKED = 0xffff0000; // Red  -- Marked blobs.

    private class Display extends JPanel {

        @Override
        protected void paintComponent(Graphics g) {
            // Both displays draw the same shared image scaled to their own size. The 128x128 mini
            // display shows it at 1/16 scale.
            g.drawImage(image, 0, 0, getWidth(), getHeight(), null);
        }
    }
    private double fillRatio = 0.59;
    private Display display; // for displaying image.
    private Display miniDisplay;
    private BufferedImage image;

    private JLabel message;
    private JButton refillButton;
    private JButton removeMarksButton;
    private JButton percolateButton;
    private JButton blobStatsButton;
    private JTextField fillRatioInput;

    private boolean dirty = false; // Set to true when the image contains marked blobs.

    public Percolation_AltUI() { // constructor

        setLayout(new BorderLayout());

        // In the image, each pixel will represent one of the square cells.
        image = new BufferedImage(2048, 2048, BufferedImage.TYPE_INT_ARGB);

        // fill() only touches the image and dirty, so it can run before the buttons are created,
        // unlike clearMarks().
        fill();  // Fill image with random squares.

        display = new Display();
        display.setPreferredSize(new Dimension(2048, 2048));
        display.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Mouse coordinates serve directly as pixel indices, which relies on this display
                // drawing the image at 1:1 (its preferred size equals the image size).
                int x = e.getX();
                int y = e.getY();
                int c = image.getRGB(x, y);
                if (c == COLOR_EMPTY) {
                    message.setText("Clicked a BLACK square -- No blob there!");
                } else if (c == COLOR_MARKED) {
                    message.setText("Clicked a RED square -- Blob already marked!");
                } else {
                    int size = markBlob(x, y);
                    message.setText("New blob of size " + size + " has been marked at (" + x + "," + y + ")");
                    dirty = true;
                    removeMarksButton.setEnabled(true);
                    display.repaint();
                    miniDisplay.repaint();
                }
            }
        });

        JScrollPane scroller = new JScrollPane(display);
        scroller.setPreferredSize(new Dimension(1000, 750));
        add(scroller, BorderLayout.CENTER);

        message = new JLabel("Click the image, or use the controls!", JLabel.CENTER);
        message.setFont(new Font("Serif", Font.BOLD, 24));
        message.setForeground(new Color(0, 150, 150));
        message.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));

        JPanel fr = new JPanel();
        fr.add(new JLabel("Fill ratio:"));
        fillRatioInput = new JTextField(
                String.format(Locale.ROOT, "%1.3f", fillRatio),
                7);
        fillRatioInput.addActionListener(this);
        fr.add(fillRatioInput);
        fr.setMaximumSize(fr.getPreferredSize());
        fr.setAlignmentX(LEFT_ALIGNMENT);

        refillButton = new JButton("New Data");
        refillButton.addActionListener(this);

        removeMarksButton = new JButton("Remove Marks");
        removeMarksButton.addActionListener(this);
        removeMarksButton.setEnabled(false);

        percolateButton = new JButton("Percolate!");
        percolateButton.addActionListener(this);

        blobStatsButton = new JButton("Blob Stats");
        blobStatsButton.addActionListener(this);

        miniDisplay = new Display();
        miniDisplay.setPreferredSize(new Dimension(128, 128));

        JPanel top = new JPanel();
        add(top, BorderLayout.NORTH);
        top.setLayout(new BorderLayout(7, 7));
        top.setBorder(BorderFactory.createEmptyBorder(7, 7, 7, 7));
        top.add(miniDisplay, BorderLayout.EAST);
        JPanel controls = new JPanel();
        top.add(controls, BorderLayout.CENTER);
        controls.setLayout(new GridLayout(3, 1, 7, 7));
        JPanel row1 = new JPanel();
        JPanel row2 = new JPanel();
        controls.add(row1);
        controls.add(row2);
        controls.add(message);
        row1.add(fr);
        row1.add(Box.createHorizontalStrut(15));
        row1.add(refillButton);
        row2.add(blobStatsButton);
        row2.add(Box.createHorizontalStrut(30));
        row2.add(percolateButton);
        row2.add(Box.createHorizontalStrut(30));
        row2.add(removeMarksButton);

    }

    /**
     * Respond to controls.
     */
    @Override
    public void actionPerformed(ActionEvent evt) {
        Object src = evt.getSource();
        if (src == percolateButton) {
            // Old marks are cleared first because percolation() and blobStats() treat red pixels
            // as already visited.
            if (dirty) {
                clearMarks();
            }
            percolation();
            display.repaint();
            miniDisplay.repaint();
            // The operation leaves red marks behind, so the image is now dirty.
            dirty = true;
            removeMarksButton.setEnabled(true);
        } else if (src == removeMarksButton) {
            clearMarks();
            display.repaint();
            miniDisplay.repaint();
            message.setText("Any marked blobs have been unmarked.");
        } else if (src == blobStatsButton) {
            if (dirty) {
                clearMarks();
            }
            blobStats();
            display.repaint();
            miniDisplay.repaint();
            dirty = true;
            removeMarksButton.setEnabled(true);
        } else if (src == refillButton || src == fillRatioInput) {
            try {
                double x = Double.parseDouble(fillRatioInput.getText().trim());
                if (x < 0 || x > 1) {
                    // Out-of-range values are sent to the same error path as unparseable text.
                    throw new NumberFormatException();
                }
                fillRatio = x;
            } catch (NumberFormatException e) {
                message.setText("The Fill Ratio must be a number in the range 0.0 to 1.0.");
                fillRatioInput.selectAll();
                fillRatioInput.requestFocus();
                // On bad input the old fill ratio and image stay unchanged.
                return;
            }
            fill();
            message.setText("Image has been filled with new data.");
            display.repaint();
            miniDisplay.repaint();
            dirty = false;
            removeMarksButton.setEnabled(false);
        }
    }

    /**
     * Fill the image with randomly chosen white and black cells.
     */
    private void fill() {
        for (int i = 0; i < 2048; i++) {
            for (int j = 0; j < 2048; j++) {
                // Math.random() is in [0,1), so a ratio of 0 gives an all-black image and 1 gives
                // all white.
                if (Math.random() < fillRatio) {
                    image.setRGB(i, j, COLOR_BLOB);
                } else {
                    image.setRGB(i, j, COLOR_EMPTY);
                }
            }
        }
        dirty = false;
    }

    /**
     * Clear all blob marks from the image.
     */
    private void clearMarks() {
        for (int i = 0; i < 2048; i++) {
            for (int j = 0; j < 2048; j++) {
                if (image.getRGB(i, j) == COLOR_MARKED) {
                    image.setRGB(i, j, COLOR_BLOB);
                }
            }
        }
        dirty = false;
        removeMarksButton.setEnabled(false);
    }

    /**
     * This queue is reused across calls instead of being allocated per search.
     */
    private LinkedList<Point> queue = new LinkedList<Point>(); // Queue for a breadth-first search.

    /**
     * Find one blob, starting at the pixel in the image where (x,y) is
     * located, and change it from white to red. If (x,y) is not located at a
     * white pixel, do nothing. In any case, return the number of pixels in the
     * blob that has been marked, or 0 if no blob was marked.
     */
    private int markBlob(int x, int y) {
        int c = image.getRGB(x, y);
        if (c != COLOR_BLOB) {
            return 0;  // Color is not white => not looking at a blob.
        }
        int count = 0;
        // The queue is a shared field, so it is emptied before each search.
        queue.clear();
        queue.add(new Point(x, y));
        // Marking before enqueuing keeps each pixel from entering the queue twice, so one
        // increment per dequeued point equals the blob size.
        image.setRGB(x, y, COLOR_MARKED);
        while (!queue.isEmpty()) {
            count++;
            Point p = queue.removeFirst();
            // The bounds 0 and 2047 match the 2048x2048 image, so no neighbor lookup falls outside
            // it.
            if (p.x > 0 && image.getRGB(p.x - 1, p.y) == COLOR_BLOB) {
                image.setRGB(p.x - 1, p.y, COLOR_MARKED);
                queue.addLast(new Point(p.x - 1, p.y));
            }
            if (p.x < 2047 && image.getRGB(p.x + 1, p.y) == COLOR_BLOB) {
                image.setRGB(p.x + 1, p.y, COLOR_MARKED);
                queue.addLast(new Point(p.x + 1, p.y));
            }
            if (p.y > 0 && image.getRGB(p.x, p.y - 1) == COLOR_BLOB) {
                image.setRGB(p.x, p.y - 1, COLOR_MARKED);
                queue.addLast(new Point(p.x, p.y - 1));
            }
            if (p.y < 2047 && image.getRGB(p.x, p.y + 1) == COLOR_BLOB) {
                image.setRGB(p.x, p.y + 1, COLOR_MARKED);
                queue.addLast(new Point(p.x, p.y + 1));

            }
        }
        return count;

    }

    /**
     * Determine whether there is a blob in the configuration that connects
     * the top of the image to the bottom. Works by marking any blob that
     * contains a point on the top of the image. Then if the marked set
     * contains any point on the bottom of image, we have percolation.
     */
    private void percolation() {
        for (int x = 0; x < 2048; x++) {
            // Already-marked or black pixels return 0, so calling this on every top pixel of one
            // blob does no extra work.
            markBlob(x, 0);
        }
        for (int x = 0; x < 2048; x++) {
            // This is only correct when no red marks existed before; a stale marked blob on the
            // bottom row would read as percolation.
            if (image.getRGB(x, 2047) == COLOR_MARKED) {
                message.setText("We have percolation from top to bottom!");
                return;
            }
        }
        message.setText("No percolation!  No connection from top to bottom.");
    }

    /**
     * Find all the white blobs in the image, and count them, along with the
     * average area, and the average area weighted by area, which is the
     * "average neighborhood" experienced by a typical square if the squares
     * are chosen at random.
     */
    private void blobStats() {
        int count = 0;
        double sum = 0;
        double sumSquares = 0;
        for (int y = 0; y < 2048; y++) {
            for (int x = 0; x < 2048; x++) {
                if (image.getRGB(x, y) == COLOR_BLOB) {
                    // markBlob turns the whole blob red, so its other white pixels no longer match
                    // and each blob is counted once.
                    int size = markBlob(x, y);
                    count++;
                    sum += size;
                    // The cast avoids int overflow: a blob can hold up to 2048*2048 = 4,194,304
                    // pixels, whose square is far beyond the int range.
                    sumSquares += (double) size * size;
                }
            }
        }
        if (count == 0) {
            message.setText("Can't fool me!  There are no blobs!");
        } else {
            double avg = sum / count;
            // Each blob's size is weighted by its own size. Blobs of size 1 and 3 give avg 2 but
            // neighborhood (1+9)/4 = 2.5.
            double avgSquares = sumSquares / sum;
            message.setText(String.format(
                    "Count = %d; Avg size = %1.2f; Avg neighborhood = %1.2f",
                    count,
                    avg,
                    avgSquares));
        }
    }
}
