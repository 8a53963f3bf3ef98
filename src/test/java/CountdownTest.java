/*
 * Exercises a Countdown window end to end. Each test gets a fresh window from open(), presses its
 * buttons with doClick, and types into its set and stop fields by setting text and sending a
 * synthetic key release. It then reads the time label's text, colour and font. Because the clock
 * ticks on its own, timing checks poll with waitFor or sleep, and the regular expressions match
 * the last seconds digit loosely. Exit is checked in a child JVM that runs this class's main.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

/**
 *  Drives a real Countdown window through its buttons and fields. Needs a display (xvfb-run).
 */

public class CountdownTest
{
    Countdown c;

    @Before
    public void open() throws Exception
    {
        c = new Countdown();
        // The first resize event, sent when the window shows, replaces STOP with the set time.
        waitFor(() -> c.labelTime.getText().equals("5:00"));
        // An empty task queued with invokeAndWait returns only after the events already on the
        // event queue have run, so each test starts from a settled window.
        SwingUtilities.invokeAndWait(() -> { });
    }

    @Test
    public void startShowsSetTimePaused() throws Exception
    {
        assertEquals("Start", c.buttonPause.getText());
        assertEquals("Down", c.buttonDirection.getText());
        // Waiting past a full second shows that the clock does not tick before Start is pressed.
        Thread.sleep(1500);
        assertEquals("5:00", c.labelTime.getText());
    }

    @Test
    public void startCountsDownAndPauseHolds() throws Exception
    {
        boolean[] offEventThread = {false};
        c.labelTime.addPropertyChangeListener("text",
            e -> offEventThread[0] |= !SwingUtilities.isEventDispatchThread());
        c.buttonPause.doClick();
        assertEquals("Pause", c.buttonPause.getText());
        waitFor(() -> !c.labelTime.getText().equals("5:00"));
        assertTrue(c.labelTime.getText(), c.labelTime.getText().matches("4:5\\d"));
        c.buttonPause.doClick();
        assertEquals("Start", c.buttonPause.getText());
        // The pause lets any tick already under way land before the held value is sampled.
        Thread.sleep(300);
        String held = c.labelTime.getText();
        Thread.sleep(1500);
        assertEquals(held, c.labelTime.getText());
        assertFalse(offEventThread[0]);
    }

    @Test
    public void upCountsUp() throws Exception
    {
        c.buttonDirection.doClick();
        assertEquals("Up", c.buttonDirection.getText());
        c.buttonPause.doClick();
        waitFor(() -> !c.labelTime.getText().equals("5:00"));
        assertTrue(c.labelTime.getText(), c.labelTime.getText().matches("5:0\\d"));
        // 25:90:90 is 95490 s. Less one day (86400 s) that leaves 9090 s, so the label is expected
        // to count up from 2:31:30.
        enter(c.fieldSet, "25:90:90");
        waitFor(() -> !c.labelTime.getText().equals("25:90:90"));
        assertTrue(c.labelTime.getText(), c.labelTime.getText().matches("2:31:3\\d"));
        c.buttonDirection.doClick();
        assertEquals("Down", c.buttonDirection.getText());
    }

    @Test
    public void setFieldAppliesOnEnter()
    {
        enter(c.fieldSet, "7");
        assertEquals("7:00", c.labelTime.getText());
        enter(c.fieldSet, "5:30");
        assertEquals("5:30", c.labelTime.getText());
        enter(c.fieldSet, "1:5:30");
        assertEquals("1:05:30", c.labelTime.getText());
        enter(c.fieldSet, "x:30");
        // The non-numeric hour part is expected to count as nothing, leaving only the seconds.
        assertEquals(":30", c.labelTime.getText());
        c.fieldSet.setText("9");
        // A key release other than Enter must leave the label as it was.
        release(c.fieldSet, KeyEvent.VK_9);
        assertEquals(":30", c.labelTime.getText());
    }

    @Test
    public void stopAlertFlashesUntilCleared() throws Exception
    {
        enter(c.fieldStop, "4:59");
        c.buttonPause.doClick();
        waitFor(() -> c.labelTime.getText().equals("STOP"));
        assertEquals(Color.red, c.labelTime.getForeground());
        waitFor(() -> c.labelTime.getText().equals(" "));
        // Any key release in the set field is expected to end the alert, after which the running
        // time shows again.
        release(c.fieldSet, KeyEvent.VK_A);
        waitFor(() -> c.labelTime.getText().matches("4:5\\d"));

        c.buttonPause.doClick();
        Thread.sleep(300);
        enter(c.fieldStop, "3:00");
        enter(c.fieldSet, "3:00");
        // Setting the time equal to the stop time shows the alert at once, even while paused.
        assertEquals("STOP", c.labelTime.getText());
        c.buttonDirection.doClick();
        c.buttonPause.doClick();
        waitFor(() -> c.labelTime.getText().matches("3:0\\d"));
    }

    @Test
    public void colourCuesInLastFiveMinutes()
    {
        enter(c.fieldSet, "0:30");
        assertEquals(Color.red, c.labelTime.getForeground());
        enter(c.fieldSet, "1:30");
        assertEquals(new Color(207, 0, 0), c.labelTime.getForeground());
        enter(c.fieldSet, "4:30");
        assertEquals(new Color(0, 127, 0), c.labelTime.getForeground());
        enter(c.fieldSet, "5:30");
        assertEquals(Color.black, c.labelTime.getForeground());
        enter(c.fieldSet, "1:0:30");
        assertEquals(Color.black, c.labelTime.getForeground());
        // Only counting down gets colour cues, so after switching to Up, 0:30 stays black.
        c.buttonDirection.doClick();
        enter(c.fieldSet, "0:30");
        assertEquals(Color.black, c.labelTime.getForeground());
    }

    @Test
    public void widerFrameGivesLargerFont() throws Exception
    {
        c.setSize(600, 400);
        // 191/600 and 318/1000 are both about 0.318, so the expected font size scales with the
        // frame width.
        waitFor(() -> c.labelTime.getFont().getSize() == 191);
        c.setSize(1000, 400);
        waitFor(() -> c.labelTime.getFont().getSize() == 318);
    }

    @Test
    public void exitEndsTheProgram() throws Exception
    {
        // A separate JVM with the same classpath runs main, so the program ending does not end
        // this test run.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
            "-cp", System.getProperty("java.class.path"), "CountdownTest").inheritIO().start();
        boolean ended = p.waitFor(30, TimeUnit.SECONDS);
        // Kills the child if it outlived the wait, so that no window process is left behind.
        p.destroyForcibly();
        assertTrue(ended);
        assertEquals(0, p.exitValue());
    }

    //  Run by exitEndsTheProgram: opens the window and presses Exit
    public static void main(String[] args) throws Exception
    {
        Countdown c = new Countdown();
        // The click is made on the event dispatch thread, as the window would receive it from a
        // user.
        SwingUtilities.invokeAndWait(() -> c.buttonExit.doClick());
    }

    @Test
    public void formatsAndWrapsDown() throws Exception
    {
        assertEquals("1:09:07", Countdown.formatTime(1, 9, 7));
        assertEquals("10:07", Countdown.formatTime(0, 10, 7));
        assertEquals(":42", Countdown.formatTime(0, 0, 42));

        // A stop time of 1:00:00 keeps the alert out of the way while counting down from zero.
        enter(c.fieldStop, "1:0:0");
        enter(c.fieldSet, "0");
        assertEquals(":00", c.labelTime.getText());
        c.buttonPause.doClick();
        waitFor(() -> !c.labelTime.getText().equals(":00"));
        // Counting down from 0 wraps to the end of the previous day, so the expected label is
        // 23:59:59 or just below.
        assertTrue(c.labelTime.getText(), c.labelTime.getText().matches("23:59:5\\d"));
    }

    void enter(JTextField field, String text)
    {
        field.setText(text);
        release(field, KeyEvent.VK_ENTER);
    }

    void release(JTextField field, int keyCode)
    {
        // dispatchEvent delivers the release to the field's key listeners on the calling thread,
        // with no character attached.
        field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0,
                                         keyCode, KeyEvent.CHAR_UNDEFINED));
    }

    static void waitFor(Callable<Boolean> condition) throws Exception
    {
        // Polls every 20 ms for up to 10 s, then fails with "timed out".
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call())
        {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
