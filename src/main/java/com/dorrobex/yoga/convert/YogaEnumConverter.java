/*
 * Converts integer codes to Yoga layout enums and parses value strings with YogaValue.parse. Each
 * int-to-enum method compares against fixed codes and falls back to a default for any other
 * number, so none of them throw. Codes are not shared between methods: 5 means AUTO in
 * toAlignItems but STRETCH in toAlignContent. positionTypeToInt reverses toPositionType, so codes
 * 0, 1 and 2 round-trip.
 */
package com.dorrobex.yoga.convert;

import com.facebook.yoga.YogaAlign;
import com.facebook.yoga.YogaDisplay;
import com.facebook.yoga.YogaFlexDirection;
import com.facebook.yoga.YogaJustify;
import com.facebook.yoga.YogaOverflow;
import com.facebook.yoga.YogaPositionType;
import com.facebook.yoga.YogaValue;
import com.facebook.yoga.YogaWrap;

public class YogaEnumConverter {
    /**
     * Keeps only the numeric part of the parsed value and drops the unit, so "50%" and "50" both
     * give 50.
     */
    public static float parseFloat(String paramString) {
        return YogaValue.parse(paramString).value;
    }

    public static YogaValue parseValue(String paramString) {
        return YogaValue.parse(paramString);
    }

    /**
     * Accepts -1 for AUTO; 3 is not matched, so it falls through to the FLEX_START default, as do
     * all other unlisted codes.
     */
    public static final YogaAlign toAlignSelf(int args) {
        if (args == -1) {
            return YogaAlign.AUTO;
        } else if (args == 0) {
            return YogaAlign.FLEX_START;
        } else if (args == 1) {
            return YogaAlign.FLEX_END;
        } else if (args == 2) {
            return YogaAlign.CENTER;
        } else if (args == 4) {
            return YogaAlign.STRETCH;
        } else {
            return YogaAlign.FLEX_START;
        }
    }

    /**
     * Codes 0 to 2 map in order; any other code gives VISIBLE.
     */
    public static final YogaOverflow toOverflow(int args) {
        if (args == 0) {
            return YogaOverflow.VISIBLE;
        } else if (args == 1) {
            return YogaOverflow.HIDDEN;
        } else if (args == 2) {
            return YogaOverflow.SCROLL;
        }

        return YogaOverflow.VISIBLE;
    }

    /**
     * 1 hides the node; every other code gives FLEX.
     */
    public static final YogaDisplay toDisplay(int args) {
        if (args == 0) {
            return YogaDisplay.FLEX;
        } else if (args == 1) {
            return YogaDisplay.NONE;
        }


        return YogaDisplay.FLEX;
    }

    /**
     * Codes 0 and 2 are tested; 1 and every other code give RELATIVE.
     */
    public static final YogaPositionType toPositionType(int args) {
        if (args == 0) {
            return YogaPositionType.STATIC;
        } else if (args == 2) {
            return YogaPositionType.ABSOLUTE;
        }

        return YogaPositionType.RELATIVE;
    }

    /**
     * Every branch sets value, so the initial 0 is never what gets returned.
     */
    public static final int positionTypeToInt(YogaPositionType positionType) {
        int value = 0;

        switch (positionType) {
            case STATIC:
                value = 0;
                break;
            case ABSOLUTE:
                value = 2;
                break;
            case RELATIVE:
            default:
                value = 1;
        }

        return value;
    }

    /**
     * <ul>
     * <li>0 : flex-start</li>
     * <li>1 : flex-end</li>
     * <li>2 : center</li>
     * <li>3 : space-between</li>
     * <li>4 : space-around</li>
     * <li>5 : space-evenly</li>
     * </ul>
     */
    public static YogaJustify toJustify(int args) {
        // Negative codes or codes above 5 give FLEX_START.
        if (args == 0) {
            return YogaJustify.FLEX_START;
        } else if (args == 1) {
            return YogaJustify.FLEX_END;
        } else if (args == 2) {
            return YogaJustify.CENTER;
        } else if (args == 3) {
            return YogaJustify.SPACE_BETWEEN;
        } else if (args == 4) {
            return YogaJustify.SPACE_AROUND;
        } else if (args == 5) {
            return YogaJustify.SPACE_EVENLY;
        }

        return YogaJustify.FLEX_START;
    }

    /**
     * Differs from toAlignSelf: here 3 is BASELINE and 5 is AUTO, and -1 falls to FLEX_START.
     */
    public static YogaAlign toAlignItems(int args) {
        if (args == 0) {
            return YogaAlign.FLEX_START;
        } else if (args == 1) {
            return YogaAlign.FLEX_END;
        } else if (args == 2) {
            return YogaAlign.CENTER;
        } else if (args == 3){
            return YogaAlign.BASELINE;
        } else if (args == 4) {
            return YogaAlign.STRETCH;
        } else if (args == 5) {
            return YogaAlign.AUTO;
        }
        return YogaAlign.FLEX_START;
    }

    /**
     * There is no case 0, so 0 returns FLEX_START through the initial value, the same as any
     * unmatched code.
     */
    public static YogaAlign toAlignContent(int args) {
        YogaAlign yogaAlign = YogaAlign.FLEX_START;

        switch (args) {
            case 2:
                yogaAlign = YogaAlign.CENTER;
                break;
            case 1:
                yogaAlign = YogaAlign.FLEX_END;
                break;
            case 3:
                yogaAlign = YogaAlign.SPACE_BETWEEN;
                break;
            case 4:
                yogaAlign = YogaAlign.SPACE_AROUND;
                break;
            case 5:
                yogaAlign = YogaAlign.STRETCH;
                break;
            case 6:
                yogaAlign = YogaAlign.AUTO;
                break;
        }

        return yogaAlign;
    }

    public static YogaWrap toWrap(int args) {
        if (args == 0) {
            return YogaWrap.NO_WRAP;
        } else if (args == 1) {
            return YogaWrap.WRAP;
        } else if (args == 2) {
            return YogaWrap.WRAP_REVERSE;
        }

        return YogaWrap.NO_WRAP;
    }

    /**
     * Code 2 is not tested, so 2 and any unmatched code give COLUMN.
     */
    public static YogaFlexDirection toFlexDirection(int args) {
        if (args == 0) {
            return YogaFlexDirection.ROW;
        } else if (args == 1) {
            return YogaFlexDirection.ROW_REVERSE;
        } else if (args == 3) {
            return YogaFlexDirection.COLUMN_REVERSE;
        }

        return YogaFlexDirection.COLUMN;
    }
}
