/*
 * Holds app-wide appearance settings and the active connection object in static fields, so any
 * code can read or change them without passing a reference. The default colors are six-digit hex
 * strings and most sizes are floats. Each setter overwrites its field without checks, so readers
 * see the new value from then on. The KYCConnectionTools constructor stores itself here, and
 * getKYCConnectionTools returns the last one stored. getInstance lazily creates one shared object,
 * but every field is static, so that object holds no state of its own.
 */
package com.zallalin.main_kyc;

public class KYCConfig {


    /**
     * Corner radii of the primary and second buttons, both 25 by default and changed only through
     * their setters.
     */
    public static float  buttonRadius = 25;
    public static float  buttonSecondRadius = 25;
    /**
     * Empty means no language has been chosen. The KYCConnectionTools constructor then fills it
     * from the system locale; otherwise it reduces the value to a short code such as "zh" or "en".
     */
    public static String currentLanguage = "";
    public static String day = "";

    /**
     * Main, second and error text colors each come as a day and night pair, such as textColor and
     * textNightColor.
     */
    static public String textColor ="#000000";
    static public String textNightColor ="#FFFFFF";


    static public String textSecondColor ="#333333";
    static public String textSecondNightColor ="#8C8C8C";


    static public String textErrorColor ="#BD0000";
    static public String textErrorNightColor ="#FFFFFF";


    /**
     * The link color is the only text color with no night counterpart.
     */
    static public String textLinkColor ="#002687";



    /**
     * The primary and second button groups start with identical color, background, font and shadow
     * values but can be set separately.
     */
    static public String buttonColor ="#FF3C46";
    static public String buttonBackColor ="#FCECED";
    static public float buttonFont = 16;
    static public float buttonShadow = 1;

    static public String buttonSecondColor ="#FF3C46";
    static public String buttonSecondBackColor ="#FCECED";
    static public float buttonSecondFont = 16;
    static public float buttonSecondShadow = 1;
    /**
     * Stored as a double, while the other sizes are floats.
     */
    static public double buttonSize = 0.5;



    /**
     * Despite the names, selectionTextFont holds a hex color string and selectionTextColor holds a
     * float, default 14. Go by the type, not the name.
     */
    static public String selectionBoderColor ="#999999";
    static public String selectionBoderActiveColor ="#3876CD";
    static public String selectionTextFont ="#333333";
    static public float selectionTextColor = 14;
    static public String selectionBackColor ="#FFFFFF";
    static public String selectionBackActiveColor ="#F2F2F2";
    static public float  selectionRadius = 10;


    /**
     * Sizes for the four text roles: main 18, second 16, error 12 and link 14.
     */
    static public float textfont = 18;
    static public float textSecondfont = 16;
    static public float textErrorfont = 12;
    static public float textLinkfont = 14;














    /**
     * Null until a KYCConnectionTools is constructed. Each construction overwrites it, so it
     * points at the most recent one.
     */
    private static KYCConnectionTools kycConnectionTools;







    private static KYCConfig instance;

    /**
     * Double-checked locking: the outer check skips the lock once the object exists. The inner
     * check stops two threads that both saw null from each creating one.
     */
    public static KYCConfig getInstance() {
        if (instance == null) {
            synchronized (KYCConfig.class) {
                if (instance == null) {
                    instance = new KYCConfig();
                }
            }
        }
        return instance;
    }





    /**
     * Stores the value as given. Normalizing to a short code happens only in the
     * KYCConnectionTools constructor, so a value set afterwards is used as it stands.
     */
    public static void setCurrentLanguage(String currentLanguage) {
        KYCConfig.currentLanguage = currentLanguage;
    }

    public static void setDay(String day) {
        KYCConfig.day = day;
    }

    public static void setTextColor(String textColor) {
        KYCConfig.textColor = textColor;
    }

    public static void setTextNightColor(String textNightColor) {
        KYCConfig.textNightColor = textNightColor;
    }

    public static void setTextSecondColor(String textSecondColor) {
        KYCConfig.textSecondColor = textSecondColor;
    }

    public static void setTextSecondNightColor(String textSecondNightColor) {
        KYCConfig.textSecondNightColor = textSecondNightColor;
    }

    public static void setTextErrorColor(String textErrorColor) {
        KYCConfig.textErrorColor = textErrorColor;
    }

    public static void setTextErrorNightColor(String textErrorNightColor) {
        KYCConfig.textErrorNightColor = textErrorNightColor;
    }

    public static void setTextLinkColor(String textLinkColor) {
        KYCConfig.textLinkColor = textLinkColor;
    }

    public static void setButtonColor(String buttonColor) {
        KYCConfig.buttonColor = buttonColor;
    }

    public static void setButtonBackColor(String buttonBackColor) {
        KYCConfig.buttonBackColor = buttonBackColor;
    }

    public static void setButtonFont(float buttonFont) {
        KYCConfig.buttonFont = buttonFont;
    }

    public static void setButtonShadow(float buttonShadow) {
        KYCConfig.buttonShadow = buttonShadow;
    }

    public static void setButtonSecondColor(String buttonSecondColor) {
        KYCConfig.buttonSecondColor = buttonSecondColor;
    }

    public static void setButtonSecondBackColor(String buttonSecondBackColor) {
        KYCConfig.buttonSecondBackColor = buttonSecondBackColor;
    }

    public static void setButtonSecondFont(float buttonSecondFont) {
        KYCConfig.buttonSecondFont = buttonSecondFont;
    }

    public static void setButtonSecondShadow(float buttonSecondShadow) {
        KYCConfig.buttonSecondShadow = buttonSecondShadow;
    }

    public static void setButtonSize(double buttonSize) {
        KYCConfig.buttonSize = buttonSize;
    }

    public static void setSelectionBoderColor(String selectionBoderColor) {
        KYCConfig.selectionBoderColor = selectionBoderColor;
    }

    public static void setSelectionBoderActiveColor(String selectionBoderActiveColor) {
        KYCConfig.selectionBoderActiveColor = selectionBoderActiveColor;
    }

    public static void setSelectionTextFont(String selectionTextFont) {
        KYCConfig.selectionTextFont = selectionTextFont;
    }

    public static void setSelectionTextColor(float selectionTextColor) {
        KYCConfig.selectionTextColor = selectionTextColor;
    }

    public static void setSelectionBackColor(String selectionBackColor) {
        KYCConfig.selectionBackColor = selectionBackColor;
    }

    public static void setSelectionBackActiveColor(String selectionBackActiveColor) {
        KYCConfig.selectionBackActiveColor = selectionBackActiveColor;
    }

    public static void setSelectionRadius(float selectionRadius) {
        KYCConfig.selectionRadius = selectionRadius;
    }

    public static void setTextfont(float textfont) {
        KYCConfig.textfont = textfont;
    }

    public static void setTextSecondfont(float textSecondfont) {
        KYCConfig.textSecondfont = textSecondfont;
    }

    public static void setTextErrorfont(float textErrorfont) {
        KYCConfig.textErrorfont = textErrorfont;
    }

    public static void setTextLinkfont(float textLinkfont) {
        KYCConfig.textLinkfont = textLinkfont;
    }

    /**
     * Replaces the shared object. Passing null makes the next getInstance create a new one.
     */
    public static void setInstance(KYCConfig instance) {
        KYCConfig.instance = instance;
    }

    public static void setButtonRadius(float buttonRadius) {
        KYCConfig.buttonRadius = buttonRadius;
    }

    public static void setButtonSecondRadius(float buttonSecondRadius) {
        KYCConfig.buttonSecondRadius = buttonSecondRadius;
    }


    /**
     * Called by the KYCConnectionTools constructor; any later call replaces the stored reference.
     */
    public static void setKYCConnectionTools(KYCConnectionTools kycConnectionTools) {
        KYCConfig.kycConnectionTools = kycConnectionTools;
    }


    /**
     * Returns null if no KYCConnectionTools has been constructed or set.
     */
    public static KYCConnectionTools getKYCConnectionTools() {
        return kycConnectionTools;
    }
}
