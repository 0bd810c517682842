package com.huawei.hms.scankit.p;

import com.huawei.hms.scankit.aiscan.common.BarcodeFormat;
import com.huawei.hms.scankit.aiscan.common.a;
import com.huawei.hms.scankit.aiscan.common.d;
import com.huawei.hms.scankit.aiscan.common.x;
import com.huawei.hms.scankit.aiscan.common.z;

import java.util.Arrays;
import java.util.Map;

public final class tb extends Ab {

    // Narrow/wide bit masks of the characters, in the order of the Code 39 alphabet
    public static final int[] a_4 = new int[] {
        52, 289, 97, 352, 49, 304, 112, 37, 292, 100, 265, 73, 328, 25, 280, 88, 13, 268, 76, 28, 259, 67, 322, 19, 274,
        82, 7, 262, 70, 22, 385, 193, 448, 145, 400, 208, 133, 388, 196, 168, 162, 138, 42
    };

    // extended (full ASCII) mode
    private final boolean extendedMode;
    // check digit verification enabled
    private final boolean usingCheckDigit;
    private final StringBuilder decodeRowResult;
    private final int[] counters;

    public tb() {
        this(false);
    }

    public tb(boolean checksumEnabled) {
        this(checksumEnabled, false);
    }

    public tb(boolean checksumEnabled, boolean extendedMode) {
        this.usingCheckDigit = checksumEnabled;
        this.extendedMode = extendedMode;
        decodeRowResult = new StringBuilder(20);
        counters = new int[9];
    }

    @Override
    public x a(int rowNumber, ab row, Map<d, ?> hints) throws a {

        int[] counters = this.counters;
        Arrays.fill(counters, 0);
        StringBuilder result = this.decodeRowResult;
        result.setLength(0);
        int[] start = findAsteriskPattern(row, counters);

        int nextStart = row.b(start[1]);
        int end = row.d();

        char decodedChar;
        int lastStart;
        do {
            Ab.a(row, nextStart, counters);
            int pattern = toNarrowWidePattern(counters);

            if (pattern < 0) {
                throw a.a();
            }

            decodedChar = patternToChar(pattern);
            result.append(decodedChar);
            lastStart = nextStart;

            for (int i = 0; i < counters.length; ++i) {
                nextStart += counters[i];
            }

            nextStart = row.b(nextStart);
        }
        while (decodedChar != 42);

        result.setLength(result.length() - 1);
        int lastPatternSize = 0;

        for (int i = 0; i < counters.length; ++i) {
            lastPatternSize += counters[i];
        }

        if (nextStart != end && (nextStart - lastStart - lastPatternSize) * 5 < lastPatternSize) {
            throw a.a();
        } else {
            return checkAndBuildResult(result, start, lastStart, lastPatternSize, rowNumber);
        }
    }

    // Verifies the optional check digit and builds the decoding result
    private x checkAndBuildResult(StringBuilder result, int[] start, int lastStart, int lastPatternSize, int rowNumber) throws a {
        int resultLength = result.length();
        int checkIndex;
        if (usingCheckDigit) {
            checkIndex = resultLength - 1;
            int sum = 0;

            for (int i = 0; i < checkIndex; ++i) {
                sum += "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%".indexOf(decodeRowResult.charAt(i));
            }

            if (result.charAt(checkIndex) != "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%".charAt(sum % 43)) {
                throw a.a();
            }

            result.setLength(checkIndex);
        }

        if (result.length() == 0) {
            throw a.a();
        } else {
            String resultString;
            if (extendedMode) {
                resultString = decodeExtended(result);
            } else {
                resultString = result.toString();
            }

            checkIndex = start[0];
            int resultEnd = lastStart + lastPatternSize;
            return new x(resultString, null, new z[]{new z((float)checkIndex, (float)rowNumber), new z((float)resultEnd, (float)rowNumber)}, BarcodeFormat.CODE_39);
        }
    }

    // Finds the start pattern; returns its start and end offsets
    private static int[] findAsteriskPattern(ab row, int[] counters) throws a {
        int width = row.d();
        int rowOffset = row.b(0);
        int counterPosition = 0;
        int patternStart = rowOffset;
        boolean isWhite = false;

        for (int length = counters.length; rowOffset < width; ++rowOffset) {
            if (row.a(rowOffset) != isWhite) {
                if (counterPosition < 0 || counterPosition >= counters.length) {
                    throw a.a();
                }

                ++counters[counterPosition];
            } else {
                if (counterPosition == length - 1) {
                    if (toNarrowWidePattern(counters) == 148 && row.a(Math.max(0, patternStart - (rowOffset - patternStart) / 5), patternStart, false, true)) {

                        return new int[]{patternStart, rowOffset};
                    }

                    patternStart += counters[0] + counters[1];
                    System.arraycopy(counters, 2, counters, 0, counterPosition - 1);
                    counters[counterPosition - 1] = 0;
                    counters[counterPosition] = 0;
                    --counterPosition;
                } else {
                    ++counterPosition;
                }

                counters[counterPosition] = 1;
                isWhite = !isWhite;
            }
        }

        throw a.a();
    }

    // True when the widest counter is more than six times the narrowest one
    private static boolean isWidthRatioTooLarge(int[] counters) {
        int min = Integer.MAX_VALUE;
        int max = 0;

        for (int i = 0; i < counters.length; ++i) {
            int counter = counters[i];
            if (counter < min) {
                min = counter;
            }

            if (counter > max) {
                max = counter;
            }
        }

        return max / min > 6;
    }

    // Converts the counters to a narrow/wide bit mask with exactly three wide elements, or -1
    private static int toNarrowWidePattern(int[] counters) {
        int length = counters.length;

        if (isWidthRatioTooLarge(counters)) {
            return -1;
        } else {
            int i = 0;
            int maxNarrowCounter = 0;

            while (true) {
                int min = Integer.MAX_VALUE;

                for (int j = 0; j < length; ++j) {
                    int counter = counters[j];
                    if (counter < min && counter > maxNarrowCounter) {
                        min = counter;
                    }
                }

                int wideCounters = 0;
                int totalWideCountersWidth = 0;
                int pattern = 0;

                for (int j = 0; j < length; ++j) {
                    int counter = counters[j];
                    if (counter > min) {
                        pattern |= 1 << length - 1 - j;
                        ++wideCounters;
                        totalWideCountersWidth += counter;
                    }
                }

                if (wideCounters == 3) {
                    for (; i < length && wideCounters > 0; ++i) {
                        int counter = counters[i];
                        if (counter > min) {
                            --wideCounters;
                            if (counter * 2 >= totalWideCountersWidth) {
                                return -1;
                            }
                        }
                    }

                    return pattern;
                }

                if (wideCounters <= 3) {
                    return -1;
                }

                maxNarrowCounter = min;
            }
        }
    }

    // Maps a bit mask to its character
    private static char patternToChar(int pattern) throws a {
        for (int i = 0; i < a_4.length; ++i) {
            if (a_4[i] == pattern) {
                return "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%".charAt(i);
            }
        }

        if (pattern == 148) {
            return '*';
        } else {
            throw a.a();
        }
    }

    // Decodes the full ASCII escape pairs
    private static String decodeExtended(CharSequence encoded) throws a {
        int length = encoded.length();
        StringBuilder decoded = new StringBuilder(length);

        for (int i = 0; i < length; ++i) {
            char c = encoded.charAt(i);
            if (c != '+' && c != '$' && c != '%' && c != '/') {
                decoded.append(c);
            } else {
                if (i + 1 >= length) {
                    throw a.a();
                }
                char next = encoded.charAt(i + 1);
                decoded.append(decodeExtendedChar(c, next));
                ++i;
            }
        }

        return decoded.toString();
    }

    private static char decodeExtendedChar(char first, char second) throws a {
        switch (first) {
            case '%':
                if (second >= 65 && second <= 69) {
                    return (char) (second - 38);
                } else if (second >= 70 && second <= 74) {
                    return (char) (second - 11);
                } else if (second >= 75 && second <= 79) {
                    return (char) (second + 16);
                } else if (second >= 80 && second <= 84) {
                    return (char) (second + 43);
                } else if (second == 85) {
                    return '\u0000';
                } else if (second == 86) {
                    return '@';
                } else if (second == 87) {
                    return '`';
                } else {
                    if (second != 88 && second != 89 && second != 90) {
                        throw a.a();
                    }

                    return '\u007f';
                }
            case '$':
                if (second >= 65 && second <= 90) {
                    return (char) (second - 64);
                }

                throw a.a();
            default:
                return '\u0000';
            case '+':
                if (second >= 65 && second <= 90) {
                    return (char) (second + 32);
                }

                throw a.a();
            case '/':
                if (second >= 65 && second <= 79) {
                    return (char) (second - 32);
                } else if (second == 90) {
                    return ':';
                } else {
                    throw a.a();
                }
        }
    }
}
