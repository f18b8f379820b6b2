/*
 * Ties each bundled font to an integer id and turns that id into an asset path under "fonts/". The
 * id held by each constant must match its case in getFullPathFromFontId, because views pass the
 * id, not the constant, to look up the file.
 */
package com.elvitro.tabbedoutsdk.view;

/**
 * Add the font to this file and to R.styleable.CustomFont
 * final value needs to equal the index of the font in the array within R.styleable.CustomFont
 */
public enum  CustomFont {
     UBUNTU_LIGHT(0),
     UBUNTU_LIGHT_ITALIC(1),
     UBUNTU_REGULAR(2),
     UBUNTU_REGULAR_ITALIC(3),
     UBUNTU_MEDIUM(4),
     UBUNTU_MEDIUM_ITALIC(5),
     UBUNTU_BOLD(6),
     UBUNTU_BOLD_ITALIC(7),
     UBUNTU_CONDENSED(8),
     UBUNTU_MONO_REGULAR(9),
     UBUNTU_MONO_REGULAR_ITALIC(10),
     UBUNTU_MONO_BOLD(11),
     UBUNTU_MONO_BOLD_ITALIC(12),
     ROBOTO_REGULAR(13),
     ROBOTO_BOLD(14),
     LATO_BOLD(15),
     LATO_HEAVY(16),
     LATO_REGULAR(17),
     OSWALD_REGULAR(18),
     LATO_ITALIC(19),
     LATO_BOLD_ITALIC(20);

    public static final String FONTS_FOLDER = "fonts/";
    /**
     * This is the id that getFullPathFromFontId switches on; it is not taken from ordinal().
     */
    private final int mValue;

    CustomFont(int value){
        mValue = value;
    }

    public int getValue(){
        return mValue;
    }

    private static String getFullPath(String fontFilePath){
        return FONTS_FOLDER + fontFilePath;
    }

    /**
     * Turns an id into a relative asset path; for example, 13 gives "fonts/Roboto-Regular.ttf".
     * Any id outside 0 to 20 returns null, so a new constant needs both a new case here and a
     * matching entry in the styleable array.
     */
    public static String getFullPathFromFontId(int fontId){
        String fullPath;
        switch(fontId){
            case 0:
                fullPath = getFullPath("Ubuntu-L.ttf");
                break;
            case 1:
                fullPath = getFullPath("Ubuntu-LI.ttf");
                break;
            case 2:
                fullPath = getFullPath("Ubuntu-R.ttf");
                break;
            case 3:
                fullPath = getFullPath("Ubuntu-RI.ttf");
                break;
            case 4:
                fullPath = getFullPath("Ubuntu-M.ttf");
                break;
            case 5:
                fullPath = getFullPath("Ubuntu-MI.ttf");
                break;
            case 6:
                fullPath = getFullPath("Ubuntu-B.ttf");
                break;
            case 7:
                fullPath = getFullPath("Ubuntu-BI.ttf");
                break;
            case 8:
                fullPath = getFullPath("Ubuntu-C.ttf");
                break;
            case 9:
                fullPath = getFullPath("UbuntuMono-R.ttf");
                break;
            case 10:
                fullPath = getFullPath("UbuntuMono-RI.ttf");
                break;
            case 11:
                fullPath = getFullPath("UbuntuMono-B.ttf");
                break;
            case 12:
                fullPath = getFullPath("UbuntuMono-BI.ttf");
                break;
            case 13:
                fullPath = getFullPath("Roboto-Regular.ttf");
                break;
            case 14:
                fullPath = getFullPath("Roboto-Bold.ttf");
                break;
            case 15:
                fullPath = getFullPath("Lato-Bold.ttf");
                break;
            case 16:
                fullPath = getFullPath("Lato-Heavy.ttf");
                break;
            case 17:
                fullPath = getFullPath("Lato-Regular.ttf");
                break;
            case 18:
                fullPath = getFullPath("Oswald-Regular.ttf");
                break;
            case 19:
                fullPath = getFullPath("Lato-Italic.ttf");
                break;
            case 20:
                fullPath = getFullPath("Lato-BoldItalic.ttf");
                break;
            default:
                fullPath = null;
        }
        return fullPath;
    }

}
