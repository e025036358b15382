/*
 * Exercises the percolation panel end to end by finding its label, text field, buttons and
 * scrolled display in its component tree, then clicking, typing and sending mouse presses the way
 * a user would. Each test first sets the fill ratio to 0 and refills, giving an all-black 2048 by
 * 2048 image, then whitens chosen cells. The panel's private image and fillRatio are read by
 * reflection, so the test writes into the very image the panel draws and checks pixel counts and
 * message texts afterwards.
 */
package percolation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.Locale;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * Drives the panel that main puts in its window, through its own buttons, field and display.
 */
public class Percolation_AltUITest {

    /**
     * Opaque ARGB values as getRGB returns them, so the exact comparisons in count match only
     * fully opaque pixels.
     */
    private static final int BLACK = 0xff000000;
    private static final int WHITE = 0xffffffff;
    private static final int RED = 0xffff0000;

    /**
     * Fields initialize in order, so the panel exists before the finders run, and JUnit builds a
     * fresh instance, hence a fresh panel, for each test.
     */
    private final Percolation_AltUI panel = new Percolation_AltUI();
    private final JLabel message = find(panel, JLabel.class, l -> l.getText().startsWith("Click"));
    private final JTextField ratio = find(panel, JTextField.class, f -> true);
    private final JButton removeMarks = button("Remove Marks");

    /**
     * Depth-first in component order, testing a component before its children and returning the
     * first match, or null when nothing matches.
     */
    private static <T extends Component> T find(Container parent, Class<T> type, Predicate<T> test) {
        for (Component c : parent.getComponents()) {
            if (type.isInstance(c) && test.test(type.cast(c))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Needs an exact text match; a missing button yields null and the caller's doClick then
     * throws.
     */
    private JButton button(String text) {
        return find(panel, JButton.class, b -> b.getText().equals(text));
    }

    /**
     * Throws NoSuchFieldException if the panel's field is renamed.
     */
    private Object field(String name) throws Exception {
        Field f = Percolation_AltUI.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(panel);
    }

    /** Refills with ratio 0 through the field, then whitens the cells at the given x,y pairs. */
    private BufferedImage blackWith(int... xy) throws Exception {
        // Ratio 0 fills every cell black, as the refill test checks with a count of 2048 * 2048.
        ratio.setText("0");
        button("New Data").doClick();
        BufferedImage image = (BufferedImage) field("image");
        // Pairs are read as x then y, so an odd-length list throws.
        for (int i = 0; i < xy.length; i += 2) {
            image.setRGB(xy[i], xy[i + 1], WHITE);
        }
        return image;
    }

    private void press(int x, int y) {
        Component display = find(panel, JScrollPane.class, s -> true).getViewport().getView();
        // The press goes straight to the scroll pane's view in its own coordinates, with no real
        // mouse needed.
        display.dispatchEvent(new MouseEvent(display, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false));
    }

    private static int count(BufferedImage image, int color) {
        int n = 0;
        // Reads the full 2048 by 2048 block with scan size 2048; a smaller image would throw.
        for (int c : image.getRGB(0, 0, 2048, 2048, null, 0, 2048)) {
            if (c == color) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void clickMarksWhiteBlobAndTellsBlackAndRedCells() throws Exception {
        // Cells (10,10), (11,10), (12,10) and (12,11) touch edge to edge, so pressing any one
        // marks all 4 red.
        BufferedImage image = blackWith(10, 10, 11, 10, 12, 10, 12, 11);
        press(11, 10);
        assertEquals("New blob of size 4 has been marked at (11,10)", message.getText());
        assertEquals(4, count(image, RED));
        assertTrue(removeMarks.isEnabled());
        press(0, 0);
        assertEquals("Clicked a BLACK square -- No blob there!", message.getText());
        press(12, 11);
        assertEquals("Clicked a RED square -- Blob already marked!", message.getText());
    }

    @Test
    public void newDataRefillsOnlyForARatioInZeroToOne() throws Exception {
        BufferedImage image = blackWith();
        assertEquals(2048 * 2048, count(image, BLACK));
        // The padded text is still accepted, and postActionEvent acts like pressing Enter in the
        // field.
        ratio.setText(" 1 ");
        ratio.postActionEvent();
        assertEquals("Image has been filled with new data.", message.getText());
        assertEquals(2048 * 2048, count(image, WHITE));
        for (String bad : new String[] {"abc", "1.5"}) {
            ratio.setText(bad);
            button("New Data").doClick();
            assertEquals("The Fill Ratio must be a number in the range 0.0 to 1.0.", message.getText());
            // A rejected entry leaves the last good ratio 1.0 and the white image unchanged.
            assertEquals(1.0, (Double) field("fillRatio"), 0);
            assertEquals(2048 * 2048, count(image, WHITE));
        }
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY); // a decimal comma must not spoil the field's own first text
        try {
            // This panel is built under the German locale and refilled without editing its field.
            Percolation_AltUI comma = new Percolation_AltUI();
            JLabel commaMessage = find(comma, JLabel.class, l -> l.getText().startsWith("Click"));
            find(comma, JButton.class, b -> b.getText().equals("New Data")).doClick();
            assertEquals("Image has been filled with new data.", commaMessage.getText());
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void removeMarksTurnsRedCellsWhite() throws Exception {
        // The two vertically adjacent white cells become one red blob, and removing marks returns
        // both to white.
        BufferedImage image = blackWith(3, 4, 3, 5);
        press(3, 4);
        removeMarks.doClick();
        assertEquals(2, count(image, WHITE));
        assertEquals("Any marked blobs have been unmarked.", message.getText());
        assertFalse(removeMarks.isEnabled());
    }

    @Test
    public void percolateNeedsATopBlobReachingTheBottomAndIgnoresOldMarks() throws Exception {
        BufferedImage image = blackWith();
        // Column 2047 runs from the top to one row short of the bottom, while column 0 reaches the
        // bottom but not the top.
        for (int y = 0; y < 2047; y++) {
            image.setRGB(2047, y, WHITE); // from the top row to one short of the bottom
        }
        for (int y = 1000; y < 2048; y++) {
            image.setRGB(0, y, WHITE); // on the bottom row, but not from the top
        }
        // Marks the left blob red before percolating, so the check must run over marked cells too.
        press(0, 1500);
        button("Percolate!").doClick();
        assertEquals("No percolation!  No connection from top to bottom.", message.getText());
        image.setRGB(2047, 2047, WHITE);
        button("Percolate!").doClick();
        assertEquals("We have percolation from top to bottom!", message.getText());
    }

    @Test
    public void blobStatsCountsMarkedBlobsToo() throws Exception {
        // Blob (0,0) has size 1 and column 2047, rows 2045 to 2047, has size 3, so the average
        // size is (1 + 3) / 2 = 2.00.
        blackWith(0, 0, 2047, 2045, 2047, 2046, 2047, 2047);
        // Marking the single cell first shows that red blobs still count.
        press(0, 0);
        button("Blob Stats").doClick();
        assertEquals("Count = 2; Avg size = 2.00; Avg neighborhood = 2.50", message.getText());
    }

    @Test
    public void blobStatsWithoutWhiteCellsSaysThereAreNone() throws Exception {
        // An all-black image has no white cells at all.
        blackWith();
        button("Blob Stats").doClick();
        assertEquals("Can't fool me!  There are no blobs!", message.getText());
    }
}
