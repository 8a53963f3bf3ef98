import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 *  Countdown is a simple countdown timer.
 */

public class Countdown
    extends JFrame
    implements Runnable
{

    //  Instance references
    JLabel labelTime = new JLabel("STOP");
    JButton buttonExit = new JButton("Exit");
    JLabel labelCount = new JLabel("Count:");
    JButton buttonDirection = new JButton("Down");
    JButton buttonPause = new JButton("Start");
    JLabel labelSet = new JLabel("Set:");
    JTextField fieldSet = new JTextField("00:05:00");
    JLabel labelStop = new JLabel("Stop:");
    JTextField fieldStop = new JTextField("00:00:00");
    final Color kBackground = Color.lightGray;
    final Color kButtonText = Color.gray;
    final Color kFieldText = Color.darkGray;
    boolean paused = true;
    boolean stopAlert = false;
    boolean stopAlertState = true;

    //  Settings for the alert condition (the time reaches the stop time)
    int stopHours = 0;
    int stopMinutes = 0;
    int stopSeconds = 0;

    //  Settings for countdown time, starts at 5 minutes
    int mHours = 0;
    int mMinutes = 5;
    int mSeconds = 0;

    //  Settings for timer\tick routines
    long mTimer;
    long mNextSecondMillis;
    boolean countDown = true;

    //  Scales font sizes to the window width
    double mFontFactor = 1.0;
    /**
     * The reference width works out to 800. A screen 1280 px wide gives a factor of 1.6, so a 255
     * pt size becomes 408.
     */
    final double kMonitorWidthFactor = 1280.0 * 5.0 / 8.0;
    Panel panel = new Panel();

    //  Make an instance of myself as a thread base class
    Thread timerThread = new Thread(this);

    public Countdown()
    {

        //  Establish desired size and colors
        setTitle("Countdown v1.1 by Alex Sample, alex.sample@mail.example");
        Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
        mFontFactor = d.width / kMonitorWidthFactor;
        // Starts nearly full screen. The 40 px taken off the height leaves room below the frame.
        setSize(d.width - 1, d.height - 40);
        setBackground(kBackground);

        //  Need border layout on this frame
        getContentPane().setLayout(new BorderLayout());

        //  Configure and show the large clock face
        labelTime.setFont(new Font("SansSerif", Font.PLAIN, adjustFontSize(255)));
        labelTime.setHorizontalAlignment(SwingConstants.CENTER);
        labelTime.setPreferredSize(new Dimension(590, 370));
        labelTime.setForeground(Color.red);

        //  Configure remaining controls at bottom of the frame
        buttonExit.setForeground(kButtonText);
        buttonExit.setBackground(kBackground);
        buttonExit.setPreferredSize(new Dimension(80, 20));
        buttonExit.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                buttonExit_actionPerformed(e);
            }
        });
        labelCount.setForeground(kButtonText);
        buttonDirection.setForeground(kButtonText);
        buttonDirection.setBackground(kBackground);
        buttonDirection.setPreferredSize(new Dimension(80, 20));
        buttonDirection.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                buttonDirection_actionPerformed(e);
            }
        });
        buttonPause.setForeground(kButtonText);
        buttonPause.setBackground(kBackground);
        buttonPause.setPreferredSize(new Dimension(80, 20));
        buttonPause.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                buttonPause_actionPerformed(e);
            }
        });
        labelSet.setForeground(kButtonText);
        fieldSet.setForeground(kFieldText);
        fieldSet.setBackground(kBackground);
        fieldSet.setPreferredSize(new Dimension(80, 20));
        fieldSet.addKeyListener(new KeyAdapter()
        {
            public void keyReleased(KeyEvent e)
            {
                fieldSet_keyReleased(e);
            }
        });
        labelStop.setForeground(kButtonText);
        fieldStop.setForeground(kFieldText);
        fieldStop.setBackground(kBackground);
        fieldStop.setPreferredSize(new Dimension(80, 20));
        fieldStop.addKeyListener(new KeyAdapter()
        {
            public void keyReleased(KeyEvent e)
            {
                fieldStop_keyReleased(e);
            }
        });

        //  Ensure that this frame recognizes move and resize events
        addComponentListener(new ComponentAdapter()
        {
            public void componentMoved(ComponentEvent e)
            {
                this_componentMoved(e);
            }

            public void componentResized(ComponentEvent e)
            {
                this_componentResized(e);
            }
        });

        // Add all components to frame
        panel.setBackground(kBackground);
        panel.add(buttonExit);
        panel.add(labelCount);
        panel.add(buttonDirection);
        panel.add(buttonPause);
        panel.add(labelSet);
        panel.add(fieldSet);
        panel.add(labelStop);
        panel.add(fieldStop);
        getContentPane().add(labelTime, BorderLayout.CENTER);
        getContentPane().add(panel, BorderLayout.SOUTH);

        //  Make the frame visible and start the timer thread
        setVisible(true);
        // The thread starts last, after every component it updates has been built and added.
        timerThread.start();
    }

    //  Exit gracefully
    void buttonExit_actionPerformed(ActionEvent e)
    {
        System.exit(0);
    }


    //  Handle direction (counting up or down) changes
    synchronized void buttonDirection_actionPerformed(ActionEvent e)
    {
        clearAlert();
        countDown = !countDown;
        buttonDirection.setText(countDown ? "Down" : "Up");
    }


    //  Handle when and how to start counting
    synchronized void buttonPause_actionPerformed(ActionEvent e)
    {
        paused = !paused;
        buttonPause.setText(paused ? "Start" : "Pause");
        if (!paused)
        {
            // Restarting schedules the next tick a full second away, so the part of a second
            // elapsed before pausing is dropped.
            mTimer = System.currentTimeMillis();
            mNextSecondMillis = mTimer + 1000;
        }
    }


    //  Respond to timer reset specifications
    void fieldSet_keyReleased(KeyEvent e)
    {
        // Any key release clears a showing alert, but only Enter applies the typed text.
        clearAlert();
        if (e.getKeyCode() == KeyEvent.VK_ENTER)
        {
            setTime(fieldSet.getText());
        }
    }


    //  Respond to stop time specifications
    void fieldStop_keyReleased(KeyEvent e)
    {
        clearAlert();
        if (e.getKeyCode() == KeyEvent.VK_ENTER)
        {
            setStopTime(fieldStop.getText());
        }
    }

    //  Not used
    void this_componentMoved(ComponentEvent e)
    {
    }

    //  When resized, change font size
    void this_componentResized(ComponentEvent e)
    {
        Dimension d = this.getSize();
        labelTime.setPreferredSize(new Dimension(d.width, d.height));
        // Font sizes follow the frame width rather than the screen width once the window is
        // resized.
        mFontFactor = d.width / kMonitorWidthFactor;
        redisplayTime();
        panel.doLayout();
    }

    //  All the magic happens here
    public synchronized void run()
    {
        // The thread holds this object's lock except while pause() waits on it, so the handlers
        // that change the time, direction or pause run between ticks, never during one.
        // The loop never ends. The process stops only through System.exit in the Exit button or
        // setVisible(false).
        while (true)
        {
            if (!paused)
            {
                int oldHours = mHours;
                int oldMinutes = mMinutes;
                int oldSeconds = mSeconds;
                long now = System.currentTimeMillis();
                // Each tick is scheduled 1000 ms after the previous target, not after now, so
                // polling delay does not add up. For example, if the target is 11000 and the check
                // runs at 11090, the next target is 12000. If the loop falls behind, it catches up
                // one second per 100 ms pass.
                if (now >= mNextSecondMillis)
                {
                    mTimer = mNextSecondMillis;
                    mNextSecondMillis = mNextSecondMillis + 1000;
                    if (countDown)
                    {
                        // Borrows cascade in order within one tick: seconds, then minutes, then
                        // hours. Counting down from 0:00:00 wraps to 23:59:59.
                        mSeconds = mSeconds - 1;
                        if (mSeconds < 0)
                        {
                            mSeconds = 59;
                            mMinutes = mMinutes - 1;
                        }
                        if (mMinutes < 0)
                        {
                            mMinutes = 59;
                            mHours = mHours - 1;
                        }
                        if (mHours < 0)
                        {
                            mHours = 23;
                        }
                    }
                    else
                    {
                        // Counting up wraps from 23:59:59 to 0:00:00. Over-range values entered by
                        // the user fold into the next unit on the first tick.
                        mSeconds = mSeconds + 1;
                        if (mSeconds >= 60)
                        {
                            mMinutes = mMinutes + mSeconds / 60;
                            mSeconds = mSeconds % 60;
                        }
                        if (mMinutes >= 60)
                        {
                            mHours = mHours + mMinutes / 60;
                            mMinutes = mMinutes % 60;
                        }
                        if (mHours >= 24)
                        {
                            mHours = mHours % 24;
                        }
                    }
                    // A tick always changes the time, so displayTime runs about once a second
                    // while running and never while paused. This is what paces the STOP flash. The
                    // display shows the time current when the Swing event thread gets to it.
                    if ((mHours != oldHours)
                    || (mMinutes != oldMinutes)
                    || (mSeconds != oldSeconds))
                    {
                        SwingUtilities.invokeLater(this::redisplayTime);
                    }
                }
            }
            // The thread polls every 100 ms, paused or not, so a second is shown up to about 100
            // ms after it falls due.
            pause(100);
        }
    }


    //  Need to update display after re-sizing
    synchronized void redisplayTime()
    {
        displayTime(mHours, mMinutes, mSeconds);
    }


    //  Clear the alert when the user changes times
    void clearAlert()
    {
        // Resetting the phase to true makes the first frame of the next alert show STOP rather
        // than a blank.
        stopAlert = false;
        stopAlertState = true;
    }


    //  Set count-down ideal time. Accept formats like
    //
    //       5         ->  minutes
    //       5:30      ->  5 minutes 30 seconds
    //       1:5:30    ->  1 hours 5 minutes 30 seconds
    //
    synchronized void setTime(String timeStr)
    {
        clearAlert();
        int colons = 0;
        int hours = 0;
        int minutes = 0;
        int seconds = 0;
        for (int i = 0; i < timeStr.length(); i++)
        {
            if (timeStr.charAt(i) == ':') colons++;
        }
        // Parts are not range-checked. "90" is kept as 90 minutes. Input with more than two colons
        // leaves every unit at 0.
        if (colons == 0)
        {
            minutes = parseInt(timeStr);
        }
        else if (colons == 1)
        {
            minutes = parseInt(timeStr.substring(0, timeStr.indexOf(":")));
            seconds = parseInt(timeStr.substring(timeStr.indexOf(":") + 1));
        }
        else if (colons == 2)
        {
            // The first colon ends the hours and the last colon starts the seconds. With exactly
            // two colons, the text between them is the minutes.
            hours = parseInt(timeStr.substring(0, timeStr.indexOf(":")));
            minutes = parseInt(timeStr.substring(timeStr.indexOf(":") + 1, timeStr.lastIndexOf(":")));
            seconds = parseInt(timeStr.substring(timeStr.lastIndexOf(":") + 1));
        }
        mHours = hours;
        mMinutes = minutes;
        mSeconds = seconds;
        displayTime(hours, minutes, seconds);
    }


    //  Set the stop time. Same formatting applies as setTime()
    void setStopTime(String timeStr)
    {
        clearAlert();
        int colons = 0;
        int hours = 0;
        int minutes = 0;
        int seconds = 0;
        for (int i = 0; i < timeStr.length(); i++)
        {
            if (timeStr.charAt(i) == ':') colons++;
        }
        if (colons == 0)
        {
            minutes = parseInt(timeStr);
        }
        else if (colons == 1)
        {
            minutes = parseInt(timeStr.substring(0, timeStr.indexOf(":")));
            seconds = parseInt(timeStr.substring(timeStr.indexOf(":") + 1));
        }
        else if (colons == 2)
        {
            hours = parseInt(timeStr.substring(0, timeStr.indexOf(":")));
            minutes = parseInt(timeStr.substring(timeStr.indexOf(":") + 1, timeStr.lastIndexOf(":")));
            seconds = parseInt(timeStr.substring(timeStr.lastIndexOf(":") + 1));
        }
        // Only the target changes here. The match is tested at the next displayTime call, which
        // while paused means the next setTime or resize.
        stopHours = hours;
        stopMinutes = minutes;
        stopSeconds = seconds;
    }


    //  Show the given time, or flash STOP once the stop time is reached
    public void displayTime(int hours, int minutes, int seconds)
    {
        // Once set, the alert stays set until clearAlert runs, even after the count moves past the
        // stop time. The comparison is exact, so it fires only when a tick, or setTime, lands on
        // the stop time. The default stop of 00:00:00 fires when the 5:00 countdown reaches zero.
        if (!stopAlert)
        {
            //  Detect stop point and handle toggling of big STOP
            if ((hours == stopHours)
            && (minutes == stopMinutes)
            && (seconds == stopSeconds))
            {
                stopAlert = true;
            }
        }
        if (stopAlert)
        {
            if (stopAlertState)
            {
                labelTime.setForeground(Color.red);
                labelTime.setFont(new Font("SansSerif", Font.PLAIN, adjustFontSize(255)));
                labelTime.setText("STOP");
            }
            else
            {
                labelTime.setText(" ");
            }
            // Each call flips the phase, so STOP and a blank alternate one second each. A resize
            // also calls this, which shifts the phase.
            stopAlertState = !stopAlertState;
        }
        else
        {
            String timeStr = formatTime(hours, minutes, seconds);

            //  Set the font size: smaller if more characters
            int fontSize;

            // Length picks the size. ":05" (3 chars) uses 355, "5:00" or "12:34" uses 255, and
            // "1:05:00" uses 170.
            if (timeStr.length() <= 3)
            {
                fontSize = adjustFontSize(355);
            }
            else if (timeStr.length() <= 5)
            {
                fontSize = adjustFontSize(255);
            }
            else
            {
                fontSize = adjustFontSize(170);
            }

            //  Font color changes as time nears the limit
            if (!countDown || hours != 0)
            {
                labelTime.setForeground(Color.black);
            }
            else
            {
                if (minutes < 1)
                {
                    labelTime.setForeground(Color.red);
                }
                else if (minutes < 2)
                {
                    labelTime.setForeground(new Color(207, 0, 0));
                }
                else if (minutes < 3)
                {
                    labelTime.setForeground(new Color(0, 127, 0));
                }
                else if (minutes < 4)
                {
                    labelTime.setForeground(new Color(0, 127, 0));
                }
                else if (minutes < 5)
                {
                    labelTime.setForeground(new Color(0, 127, 0));
                }
                else
                {
                    labelTime.setForeground(Color.black);
                }
            }

            //  Display the clock
            labelTime.setBackground(kBackground);
            labelTime.setFont(new Font("SansSerif", Font.PLAIN, fontSize));
            labelTime.setText(timeStr);
        }
    }


    //  Method to adjust the point size of the big font
    int adjustFontSize(int fontSize)
    {
        // The cast truncates toward zero. For example, 170 * 0.9 = 153.0 becomes 153.
        return (int) (fontSize * mFontFactor);
    }


    //  Parse Integer method that won't throw an exception if string is bad
    public static int parseInt(String s)
    {
        // Null, text with spaces or letters, or a number outside the int range all come back as 0.
        // So any unreadable part of a time sets that unit to 0.
        if(s==null)
        {
            return(0);
        }
        else try
        {
            return(Integer.parseInt(s));
        }
        catch(Exception e)
        {
            return(0);
        }
    }


    //  Turn the values into a string suitable for display
    public static String formatTime(int hours, int minutes, int seconds)
    {
        // Hours are never padded. Without hours, minutes are unpadded. Under a minute, the result
        // is ":SS", such as ":07".
        if (hours != 0) return hours + ":" + formatInt(minutes) + ":" + formatInt(seconds);
        else if (minutes != 0) return minutes + ":" + formatInt(seconds);
        else return ":" + formatInt(seconds);
    }


    //  Pads the front with a zero if less than 10
    public static String formatInt(int i)
    {
        // Only values of 9 or less get the leading zero: 7 becomes "07", 42 becomes "42".
        if (i <= 9) return "0" + i;
        else return String.valueOf(i);
    }


    //  If 'OFF', force application to finish
    public void setVisible(boolean b)
    {
        // Hiding the frame ends the process. Closing the window with the JFrame default close
        // action hides it, so it also exits.
        super.setVisible(b);
        if (!b)
        {
            System.exit(0);
        }
    }


    //  Wait for the given milliseconds, releasing this object's lock, printing any exception
    private void pause(int mSecs)
    {
        try
        {
            wait(mSecs);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    public static void main(String[] args)
    {
        try
        {
            new Countdown();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
