package com.sonyericsson.walkmate.gui;

import com.sonyericsson.walkmate.datastore.BmiDatastore;
import com.sonyericsson.walkmate.language.Translator;
import com.sonyericsson.walkmate.utils.MathUtils;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStoreException;

/**
 * GUI's canvas for the body mass index: height and weight keyed in with the number keys
 */
public class BmiCanvas extends Canvas implements CommandListener {
    /** White colour for text */
    private final int COLOR_WHITE = 0xffffff;

    /** Black colour for the background */
    private final int COLOR_BLACK = 0x000000;

    /** Colour of the selected field, GuiStyle's health colour */
    private final int COLOR_SELECTED = 0xbe42b8;

    /** Key code of the up key */
    private final int BT_UP = -1;

    /** Key code of the down key */
    private final int BT_DOWN = -2;

    /** Digits a field holds at most */
    private final int MAX_DIGITS = 3;

    /** Index of the height field; its record id in RECORDSTORE_INFO is 1 */
    private final int HEIGHT = 0;

    /** Index of the weight field; its record id in RECORDSTORE_INFO is 2 */
    private final int WEIGHT = 1;

    /** Record store of height and weight; BmiDatastore compares its name by identity */
    private final String RECORDSTORE_INFO = "BMIINFO";

    /** Record store of the mark that RECORDSTORE_INFO holds both values */
    private final String RECORDDBCOMPLETE = "DBCOMPLETE";

    /** Translation keys of the field labels */
    private final String[] LABELS = {"JAVAAPPS_WS_BMI_HEIGHT_TXT", "JAVAAPPS_WS_BMI_WEIGHT_TXT"};

    /** Parent screen */
    private GuiStyle bmiMain;

    private Command cmdOk, cmdBack;

    /** Digits of height in cm and weight in kg */
    private StringBuffer[] fields = {new StringBuffer(), new StringBuffer()};

    /** Index of the selected field */
    private int selected = HEIGHT;

    /** BMI to one decimal, empty while none is computed */
    private String bmi = "";

    /**
     * Class constructor. Starts with the saved values where they are complete.
     * 
     * @param bmiMain The parent instance
     * @param display Unused
     */
    protected BmiCanvas(final GuiStyle bmiMain, final Display display) {
        super();
        this.bmiMain = bmiMain;
        cmdOk = new Command(Translator.getMessage("JAVAAPPS_WM_OK_SK"), Command.OK, 1);
        cmdBack = new Command(Translator.getMessage("JAVAAPPS_WM_BACK_SK"), Command.BACK, 2);
        addCommand(cmdOk);
        addCommand(cmdBack);
        setCommandListener(this);

        BmiDatastore data = new BmiDatastore();
        try {
            if ("true".equals(data.getInfo(1, RECORDDBCOMPLETE))) {
                fields[HEIGHT].append(data.getInfo(1, RECORDSTORE_INFO));
                fields[WEIGHT].append(data.getInfo(2, RECORDSTORE_INFO));
                computeBmi();
            }
        } catch (RecordStoreException rse) {
            System.out.println("Could not read data: " + rse.getMessage());
        }
    }

    /**
     * Writes into RECORDDBCOMPLETE whether RECORDSTORE_INFO holds both values
     */
    public void setDbComplete() {
        BmiDatastore data = new BmiDatastore();
        try {
            data.setInfo(String.valueOf(data.getSize(RECORDSTORE_INFO) >= 2), 0, RECORDDBCOMPLETE);
        } catch (RecordStoreException rse) {
            System.out.println("Could not save data: " + rse.getMessage());
        }
    }

    /**
     * Computes the BMI from the fields
     * 
     * @return false if a field is empty or zero
     */
    private boolean computeBmi() {
        bmi = "";
        if (fields[HEIGHT].length() == 0 || fields[WEIGHT].length() == 0) {
            return false;
        }
        int height = Integer.parseInt(fields[HEIGHT].toString());
        int weight = Integer.parseInt(fields[WEIGHT].toString());
        if (height == 0 || weight == 0) {
            return false;
        }
        // weight / (height / 100)^2, in tenths
        int tenths = MathUtils.roundSpecial(weight * 100000.0 / (height * height));
        bmi = tenths / 10 + "." + tenths % 10;
        return true;
    }

    /**
     * OK computes, shows and saves the BMI; Back returns to the chart
     */
    public void commandAction(Command cmd, Displayable d) {
        if (cmd == cmdOk) {
            if (computeBmi()) {
                BmiDatastore data = new BmiDatastore();
                try {
                    // Records 1 and 2 are added the first time and overwritten after.
                    data.setDBUpdate(data.getSize(RECORDSTORE_INFO) != 0);
                    data.setInfo(fields[HEIGHT].toString(), 1, RECORDSTORE_INFO);
                    data.setInfo(fields[WEIGHT].toString(), 2, RECORDSTORE_INFO);
                } catch (RecordStoreException rse) {
                    System.out.println("Could not save data: " + rse.getMessage());
                }
                setDbComplete();
            }
            repaint();
        } else if (cmd == cmdBack) {
            bmiMain.previousDisplay();
        }
    }

    /**
     * Number keys add a digit to the selected field, * deletes its last digit, Up and Down select
     * a field.
     * 
     * @param keyCode the key code of the key that was pressed
     */
    protected void keyPressed(int keyCode) {
        StringBuffer field = fields[selected];
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9 && field.length() < MAX_DIGITS) {
            field.append((char) keyCode);
            bmi = "";
        } else if (keyCode == KEY_STAR && field.length() != 0) {
            field.setLength(field.length() - 1);
            bmi = "";
        } else if (keyCode == BT_UP) {
            selected = HEIGHT;
        } else if (keyCode == BT_DOWN) {
            selected = WEIGHT;
        }
        repaint();
    }

    /**
     * Paint this canvas
     * 
     * @param g The graphics context
     */
    protected void paint(Graphics g) {
        g.setColor(COLOR_BLACK);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        g.setColor(COLOR_WHITE);
        g.drawString(Translator.getMessage("JAVAAPPS_WS_LSK_TXT"), getWidth() / 2, 20, Graphics.TOP | Graphics.HCENTER);

        for (int i = 0; i != fields.length; i++) {
            g.setColor(i == selected ? COLOR_SELECTED : COLOR_WHITE);
            g.drawString(Translator.getMessage(LABELS[i]), 20, 70 + i * 50, Graphics.TOP | Graphics.LEFT);
            g.drawString(fields[i].toString(), 20, 90 + i * 50, Graphics.TOP | Graphics.LEFT);
        }

        if (bmi.length() != 0) {
            g.setColor(COLOR_WHITE);
            g.drawString(Translator.getMessage("JAVAAPPS_WS_BMI_RESULT_TXT"), 20, 180, Graphics.TOP | Graphics.LEFT);
            g.drawString(bmi, 20, 200, Graphics.TOP | Graphics.LEFT);
        }
    }
}
