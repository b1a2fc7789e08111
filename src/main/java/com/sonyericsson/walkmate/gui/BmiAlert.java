package com.sonyericsson.walkmate.gui;

import com.sonyericsson.walkmate.language.Translator;
import com.sonyericsson.walkmate.mvc.IEventListener;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * GUI's canvas for the information "BMI information" and wallpaper compatible
 * phones
 */
public class BmiAlert extends Canvas implements CommandListener {
    /** White colour for text */
    private final int COLOR_WHITE = 0xffffff;

    /** Black colour for text */
    private final int COLOR_BLACK = 0x000000;

    /** Number of lines shown on the first page */
    private final int MAX_LINE_NUMBER = 10;

    /** Key code of the up key */
    private final int BT_UP = -1;

    /** Key code of the down key */
    private final int BT_DOWN = -2;

    /** Key code passed to the listener on exit */
    private final int CMD_EXIT = -7;

    /** Information window with two pages */
    private final int JUST_INFO = 0;

    /** Information window with an exit command */
    private final int INFO_EXIT = 1;

    /** Path to the information window's background image */
    private final String IMG_INFO = "/images/info_bkg.png";

    /** Path to the scroll bar image */
    private final String INFO_SCROLL = "/images/info_scroll.png";

    /** Path to the scroll bar handle image */
    private final String INFO_SCROLLER = "/images/info_scroller.png";

    /** Path to the separator image */
    private final String INFO_SEPARATOR = "/images/info_separator.png";

    /** Text currently being laid out */
    private String m_txt = "";

    /** Text shown on the current page */
    private String message = "";

    /** Full text, kept while the second page is shown */
    private String originalMessage = "";

    /**
     * Parent screen. commandAction and hideNotify cast it to GuiStyle, so it must be a GuiStyle
     * instance or dismissing throws ClassCastException.
     */
    private GUI bmiMain;

    private Command cmdDismiss;

    /**
     * Only the constructor with a listener creates this command; it stays null in the two-page
     * mode.
     */
    private Command exit;

    /**
     * These images are reloaded from resources on every paint.
     */
    private Image info_bkg;

    private Image info_scroll;

    private Image info_scroller;

    private Image info_separator;

    /** The device's display */
    private Display display;

    /** The used font */
    private Font m_font;

    /** Listener for events */
    private IEventListener eventListener;

    /** Text layout state */
    private int m_length, m_width, m_position, m_start, line;

    /** Characters drawn on the first page and the current page */
    private int size, changePage;

    /** Kind of information window */
    private int infoType = JUST_INFO;

    /**
     * Class constructor
     * 
     * @param bmiName Unused
     * @param bmiDescription Unused
     * @param bmiMain The parent instance
     * @param display The device's display
     */
    protected BmiAlert(final String bmiName, final String bmiDescription, final GUI bmiMain, final Display display) {
        // The display is kept for the backlight check in keyReleased.
        super();
        this.display = display;
        initAlertBMI(bmiMain);
        message = Translator.getMessage("JAVAAPPS_WS_BMI_OPTIONS_INFO_TXT");
    }

    /**
     * Class constructor
     * 
     * @param bmiName Unused
     * @param bmiDescription Unused
     * @param bmiMain The parent instance
     * @param eventListener All GUIs will use this interface to communicate with the Controller
     * @param display The device's display
     */
    protected BmiAlert(final String bmiName, final String bmiDescription, final GUI bmiMain, final IEventListener eventListener,
            final Display display) {
        super();
        // Exit mode shows a single page without a scroll bar, plus an Exit command.
        infoType = INFO_EXIT;
        this.display = display;
        initAlertBMI(bmiMain);
        // This must be set, since the Exit command forwards to it.
        this.eventListener = eventListener;
        message = Translator.getMessage("JAVAAPPS_WS_BMI_WALLPAPER_INFO_TXT");
        // Priority 3 ranks Exit after the OK command's 2, because lower values are more important.
        exit = new Command(Translator.getMessage("JAVAAPPS_WM_EXIT_SK"), Command.EXIT, 3);
        this.addCommand(exit);
    }

    /**
     * Adds the dismiss command and registers this canvas as command listener
     * 
     * @param bmiMain The parent instance
     */
    private void initAlertBMI(final GUI bmiMain) {
        this.bmiMain = bmiMain;
        cmdDismiss = new Command(Translator.getMessage("JAVAAPPS_WM_OK_SK"), Command.OK, 2);
        this.addCommand(cmdDismiss);
        // Commands of both modes are handled by commandAction.
        setCommandListener(this);
    }

    /**
     * (non-Javadoc)
     * 
     * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command,
     *      javax.microedition.lcdui.Displayable)
     */
    public void commandAction(Command cmd, Displayable d) {
        // Commands are compared by reference. Exit is null in the two-page mode, so only OK can
        // match there.
        if (cmd == cmdDismiss) {
            ((GuiStyle) bmiMain).previousDisplay();
        } else if (cmd == exit) {
            // -7 is the same code GUI forwards for its right softkey.
            eventListener.keyPressed(CMD_EXIT);
        }
    }

    /**
     * Paint this canvas
     * 
     * @param g The graphics context
     */
    protected void paint(Graphics g) {

        // A missing image is only logged; the text is still drawn.
        try {
            // First draw everything black
            g.setColor(COLOR_BLACK);
            // Clears the whole canvas, because the background image placed at 11,17 does not cover
            // it.
            g.fillRect(0, 0, getWidth(), getHeight());
            // Draw the background
            info_bkg = Image.createImage(IMG_INFO);

            g.drawImage(info_bkg, 11, 17, Graphics.TOP | Graphics.LEFT);

            // Scroll images are loaded only in two-page mode, and write draws info_scroller only
            // in that mode.
            if (infoType == JUST_INFO) {
                info_scroll = Image.createImage(INFO_SCROLL);
                info_scroller = Image.createImage(INFO_SCROLLER);
                info_separator = Image.createImage(INFO_SEPARATOR);
                g.drawImage(info_separator, 13, 49, Graphics.TOP | Graphics.LEFT);
                g.drawImage(info_scroll, 214, 65, Graphics.TOP | Graphics.LEFT);
            }
        } catch (IOException e) {
            System.out.println("Couldn´t load the image: " + e.getMessage());
        }

        Font mFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        int x = 20;
        int y = 25;
        g.setColor(COLOR_WHITE);

        if (infoType == JUST_INFO) {
            String infoTitle = Translator.getMessage("JAVAAPPS_WS_BMI_OPTIONS_INFO_TITLE_TXT");
            g.drawString(infoTitle, x + 80, y + 5, Graphics.TOP | Graphics.LEFT);
            // The text starts at x 31, y 66, below the separator at y 49, and wraps at 175 pixels.
            y = write(g, message, (x + 11), (y + 41), 175, mFont);

        } else {
            // Without a title and separator, the text starts higher, at y 45.
            y = write(g, message, (x + 11), (y + 20), 175, mFont);
        }
    }

    /**
     * An invisible screen element loses visibility upon the execution of this
     * method.
     */
    protected void hideNotify() {
        // Leaving the screen by any means returns to the previous display, as the OK command does.
        super.hideNotify();
        ((GuiStyle) bmiMain).previousDisplay();
    }

    /**
     * Draws the text wrapped to the given width
     * @param g The graphics context
     * @param txt The text to draw
     * @param x Left edge of the text
     * @param y Top of the first line
     * @param width Maximum line width in pixels
     * @param font The font to use
     * @return The y coordinate below the last drawn line
     */
    public int write(Graphics g, String txt, int x, int y, int width, Font font) {
        // Layout state is reset on each call, so that a page drawn again looks the same. line
        // decides which page is drawn: counting from 10 skips the first page's branch.
        line = changePage * MAX_LINE_NUMBER;
        if (changePage == 0) {
            size = 0;
        }
        m_font = font;
        m_txt = txt;
        m_length = txt.length();
        m_width = width;
        m_position = 0;
        m_start = 0;
        // Adds one extra pixel between lines.
        int fontHeight = m_font.getHeight() + 1;

        g.setFont(m_font);

        while (hasMoreLines()) {
            // line is incremented before this test, so the first page draws counts 1 to 9.
            if ((line < MAX_LINE_NUMBER) && (infoType == JUST_INFO)) {
                String firstPage = nextLine().trim();
                g.drawString(firstPage, x, y, Graphics.TOP | Graphics.LEFT);

                y += fontHeight;
                // The handle at y 65 marks the first page; the second page draws it at y 152.
                g.drawImage(info_scroller, 214, 65, Graphics.TOP | Graphics.LEFT);
                // Sums the trimmed line lengths. keyPressed uses this sum to find where the second
                // page starts.
                size += firstPage.length();

            } else if ((line == MAX_LINE_NUMBER) && (infoType == JUST_INFO)) {
                break;
            }
            else if ((line > MAX_LINE_NUMBER) && (infoType == JUST_INFO)) {
                String secondPage = nextLine().trim();
                g.drawString(secondPage, x, y, Graphics.TOP | Graphics.LEFT);

                y += fontHeight;
                g.drawImage(info_scroller, 214, 152, Graphics.TOP | Graphics.LEFT);

            } else if (infoType == INFO_EXIT) {
                String firstPage = nextLine().trim();
                g.drawString(firstPage, x, y, Graphics.TOP | Graphics.LEFT);
                y += fontHeight;
            }
        }
        return y;
    }
    /**
     * Counts the line and tells whether text is left to draw
     * @return true while text is left
     */
    private boolean hasMoreLines() {
        // Incremented on every call, including the final one that returns false.
        line++;
        // Empty text draws nothing, since 0 is not below -1.
        if (m_position < (m_length - 1)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the next line that fits into the width
     * @return The line, or null if no text is left
     */
    private String nextLine() {
        int maxLength = m_txt.length();
        // next() advances m_position past the line; the line is the text from m_start up to that
        // point.
        int next = next();
        if ((m_start < maxLength) && (next <= maxLength)) {
            String s = m_txt.substring(m_start, next);
            m_start = next;
            // A space or newline at the break is skipped so the next line does not start with it.
            // This does not apply at the last character.
            if (((m_txt.length() - 1) > m_start)
                    && ((m_txt.charAt(m_start) == '\n') || (m_txt.charAt(m_start) == ' '))) {
                m_position++;
                m_start++;
            }
            return s;
        } else {
            return null;
        }
    }

    /**
     * Greedy word wrap from m_position. It returns the end of the line and stores it in
     * m_position. For example, with "ab cd ef" where "ab cd" fits but "ab cd ef" does not, breaks
     * at 2 and 5 are recorded and the line ends at 5. nextLine then returns "ab cd" and skips the
     * space.
     */
    private int next() {
        int i = getNextWord(m_position);
        int lastBreak = -1;
        String line = m_txt.substring(m_position, i);
        int lineWidth = m_font.stringWidth(line);

        // The loop stops after measuring the first word that no longer fits, or at a newline.
        while (i < m_length && lineWidth <= m_width) {
            if (m_txt.charAt(i) == ' ') {
                lastBreak = i;
            } else if (m_txt.charAt(i) == '\n') {
                // A newline ends the line even if more words would fit.
                lastBreak = i;
                break;
            }
            i++;
            if (i < m_length) {
                i = getNextWord(i);
                line = m_txt.substring(m_position, i);
                lineWidth = m_font.stringWidth(line);
            }

        }
        // At the end of the string...
        if (i == m_length && lineWidth <= m_width) {
            m_position = i;
        }
        // Only one lonely word in line.
        else if (lastBreak == m_position) {
            m_position++; // Leave out the leftover part of the word.
        }
        // The last word in the line...
        else if (lastBreak < m_position) {
            m_position = i;
        }
        // A normal line...
        else {
            m_position = lastBreak;
        }
        return m_position;
    }

    /**
     * Returns the index of the nearest space or newline at or after startIndex, or m_length if
     * there is none. If the character at startIndex is itself a break, startIndex is returned.
     */
    private int getNextWord(int startIndex) {
        int space = m_txt.indexOf(' ', startIndex);
        int newLine = m_txt.indexOf('\n', startIndex);

        if (space == -1) {
            space = m_length;
        }
        if (newLine == -1) {
            newLine = m_length;
        }

        if (space < newLine) {
            return space;
        } else {
            return newLine;
        }
    }

    /**
     * Called when a key is pressed.
     * 
     * @param keyCode the key code of the key that was pressed as defined in
     *            class Canvas or a game action code.
     */
    protected void keyPressed(int keyCode) {
        String secondMessage = "";
        switch (keyCode) {
            case BT_DOWN:
                // changePage keeps repeated Down presses from cutting the text again; a text that
                // fits on the first page has no second one.
                if ((changePage == 0) && (infoType == JUST_INFO) && ((size + 9) < message.length())) {
                    // The second page starts size + 9 characters into the full text.
                    secondMessage = message.substring((size + 9), message.length());
                    // The full text is kept so that Up can restore it.
                    originalMessage = message;
                    message = secondMessage;
                    changePage = 1;
                    repaint();
                }
                break;

            case BT_UP:
                if ((changePage == 1) && (infoType == JUST_INFO)) {
                    message = originalMessage;
                    changePage = 0;
                    repaint();
                }
                break;
            default:
            break;
        }
    }

    /**
     * Hack...
     */
    protected void keyReleased(int keyCode) {
        // The && calls flashBacklight only for this key code. flashBacklight(0) requests no
        // flashing and returns false when the application can't control the backlight or isn't in
        // the foreground; only then is the previous display restored.
        if ((keyCode == -9999) && !display.flashBacklight(0)) {
            ((GuiStyle) bmiMain).previousDisplay();
        }
    }
}
