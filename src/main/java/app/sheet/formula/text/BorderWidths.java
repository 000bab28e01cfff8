/*
 * Static helpers for formula text: normalizing and parsing number literals, writing a call with
 * the list separator, a table of argument counts and label indexes per function id, and the
 * argument-hint path. For a hint, getArgumentHint calls splitFunctionArguments, which tokenizes
 * the formula and uses the recursive findArgumentEnd to find the call around the caret.
 * buildHintParts then turns the caret's argument position into labels from getArgumentSpec and
 * FunctionLabels.labels. Names and ids are mapped through the parallel DrawSurface.functionNames
 * and functionIds arrays. The remaining methods merge value types, strip quotes and combine
 * reference flags.
 */
package app.sheet.formula.text;

import emo.interfaces.spreadsheet.SheetModel2;

import app.numfmt.ArgSeparator;
import app.numfmt.CellTextUtil;
import app.numfmt.DoubleUtil;
import app.core.util.LeaderResolver;
import app.format2.CellStyle2;
import app.format2.IntList;
import formula.eval.StringTable;
import app.text.table.DrawSurface;
import app.text.table.FunctionLabels;

import java.util.LinkedList;

public final class BorderWidths {
    /**
     * Alias of DrawSurface.functionIds; getFunctionName and getFunctionId use one position to
     * index both this array and DrawSurface.functionNames, so the two must stay parallel.
     */
    private static final int[] functionIds = DrawSurface.functionIds;

    /**
     * No instances: every member is static.
     */
    private BorderWidths() {
    }

    // Replaces every digit after the 15th significant one with '0'.
    public static String limitSignificantDigits(String number) {
        // Upper-casing lets one indexOf('E') also find a lower-case exponent marker; the returned
        // text is upper case even when no digit changes.
        String str = number.toUpperCase();
        int length = str.length();
        // Fifteen characters cannot hold more than fifteen digits, so short input is returned at
        // once.
        if (length <= 15) {
            return str;
        }
        // With an exponent, only the mantissa before 'E' is scanned and rewritten; a mantissa of
        // at most 15 characters is returned as is, and the exponent digits are left alone because
        // length is cut to the 'E' position.
        int indexOf = str.indexOf('E');
        if (indexOf > -1) {
            if (indexOf <= 15) {
                return str;
            }
            length = indexOf;
        }
        // -1 means no nonzero digit has been met yet, so leading zeros such as those in 0.000123
        // are not counted; the count jumps straight to 1 at the first nonzero digit and the value
        // 0 never occurs.
        int digitCount = -1;
        int cutIndex = length;
        for (int index = 0; index < length; index++) {
            char charAt = str.charAt(index);
            // Characters that are not digits, such as a sign or the decimal point, are skipped
            // without counting; zeros after the first nonzero digit do count.
            if (digitCount < 15 && ArgSeparator.isDigit(charAt)) {
                if (digitCount > 0) {
                    digitCount++;
                    if (digitCount == 15) {
                        // cutIndex is the position right after the 15th significant digit; if the
                        // scan ends first it stays at length and nothing is replaced.
                        cutIndex = index + 1;
                        break;
                    }
                } else if (digitCount == -1 && charAt != '0') {
                    digitCount = 1;
                }
            }
        }
        if (cutIndex == length) {
            return str;
        }
        char[] chars = str.toCharArray();
        // Example: 1234567890123456789 has its 15th significant digit, 5, at index 14, so cutIndex
        // is 15 and 6789 becomes 0000, giving 1234567890123450000; digits already 0 and any
        // non-digit stay as they are.
        for (int index = cutIndex; index < length; index++) {
            char c = chars[index];
            if (c > '0' && c <= '9') {
                chars[index] = '0';
            }
        }
        if (chars == null) {
            return str;
        }
        return String.valueOf(chars);
    }

    /**
     * Writes name, an opening parenthesis, the arguments joined by ArgSeparator.getListSeparator()
     * and a closing parenthesis; with null args the result is name(), and SUM with A1 and B1 and a
     * comma separator gives SUM(A1,B1).
     */
    public static String formatFunctionCall(String name, String[] args) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(name);
        stringBuilder.append('(');
        if (args != null) {
            char listSeparator = ArgSeparator.getListSeparator();
            for (int i = 0; i < args.length; i++) {
                stringBuilder.append(args[i]);
                stringBuilder.append(listSeparator);
            }
            // Every argument is followed by a separator, so the last character appended is a
            // separator and is removed here before the closing parenthesis.
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }
        stringBuilder.append(')');
        return stringBuilder.toString();
    }

    /**
     * Parses number text written with the current decimal separator into a double and reports
     * every failure as NaN: unparseable text, null text, an exponent sum out of range, an infinite
     * result or NaN all give NaN, so callers test with Double.isNaN rather than catching
     * exceptions.
     */
    public static double parseExcelNumber(String text) {
        try {
            // The separator is turned into '.' so Double.parseDouble accepts it, and upper-casing
            // lets the check below find a lower-case e; 69 is the character code of 'E'.
            String upperCase = text.replace(ArgSeparator.getDecimalSeparator(), '.').toUpperCase();
            // The check needs 'E' after at least one character, so text starting with E skips the
            // range test and is left to Double.parseDouble.
            if (upperCase.indexOf(69) > 0) {
                int indexOf = upperCase.indexOf(69);
                // The mantissa is rounded with DoubleUtil.round and narrowed to a short before
                // being added to the exponent.
                short mantissa = (short) DoubleUtil.round(Double.parseDouble(upperCase.substring(0, indexOf)));
                String exponent = upperCase.substring(indexOf + 1);
                if (exponent.startsWith("+")) {
                    exponent = exponent.substring(1);
                }
                // Example: 5E+10 has its plus removed, giving 5 + 10 = 15, inside the range, so
                // the text is parsed normally; 1E400 gives 401, above 307, so NaN is returned
                // before Double.parseDouble would produce infinity.
                int total = mantissa + Integer.parseInt(exponent);
                if (total > 307 || total < -309) {
                    return Double.NaN;
                }
            }
            // The full text is parsed as written, exponent sign included; only the separate
            // exponent copy had its plus removed.
            double parseDouble = Double.parseDouble(upperCase);
            if (Double.isInfinite(parseDouble) || Double.isNaN(parseDouble)) {
                return Double.NaN;
            }
            // Magnitudes at or below 1.0E-309 come back as exactly 0.0, so subnormal values never
            // reach the caller; a negative zero also comes back as plain 0.0.
            return Math.abs(parseDouble) <= 1.0E-309d ? 0.0d : parseDouble;
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    /**
     * Gregorian leap-year rule with one exception: the year 1900 is reported as a leap year.
     */
    public static boolean isLeapYear(long year) {
        if (year == 1900) {
            return true;
        }
        // Returns false when the year is not divisible by 4, or is divisible by 100, unless 400
        // divides it. Examples: 2024 gives true, 2100 false, and 2000 true because 400 divides it.
        if ((year % 4 != 0 || year % 100 == 0) && year % 400 != 0) {
            return false;
        }
        return true;
    }

    // The first two entries are the required and the maximum argument count,
    // the rest are indexes into FunctionLabels.labels.
    public static int[] getArgumentSpec(int functionId) {
        // Ids are split into numeric bands, each with its own switch; an id with no case returns
        // null, either from a default that returns or, in the 630 and 740 bands, because spec
        // stays null. Arrays built with new int[n] and then filled leave unset slots at 0, which
        // is read as label index 0 like any other entry.
        int[] spec = null;
        if (functionId < 380) {
            switch (functionId) {
                case 300:
                    // Case 300 yields {4, 5, 0, 1, 2, 3, 4}: four required, up to five, and label
                    // 0 first because spec[2] is never set.
                    spec = new int[7];
                    spec[0] = 4;
                    spec[1] = 5;
                    spec[3] = 1;
                    spec[4] = 2;
                    spec[5] = 3;
                    spec[6] = 4;
                    break;
                case 301:
                case 302:
                case 303:
                case 304:
                case 305:
                case 306:
                    // Read as three required and at most four arguments, labelled by entries 234,
                    // 1, 6 and 4 in order.
                    spec = new int[]{3, 4, 234, 1, 6, 4};
                    break;
                case 307:
                case 308:
                    spec = new int[]{6, 6, 2, 7, 8, 9, 10, 316};
                    break;
                case 309:
                    spec = new int[]{4, 5, 12, 13, 14, 15, 305};
                    break;
                case 310:
                    spec = new int[]{4, 5, 12, 13, 14, 15, 17};
                    break;
                case 311:
                    spec = new int[]{4, 5, 234, 1, 26, 19, 4};
                    break;
                case 312:
                    spec = new int[]{2, 2, 20, 21};
                    break;
                case 313:
                    spec = new int[]{2, 2, 22, 21};
                    break;
                case 314:
                    spec = new int[]{5, 6, 234, 1, 233, 38, 6, 4};
                    break;
                case 315:
                    spec = new int[]{2, 2, 23, 24};
                    break;
                case 316:
                    spec = new int[]{3, 5, 2, 7, 25, 8, 316};
                    break;
                case 317:
                    spec = new int[]{2, 2, 26, 27};
                    break;
                case 318:
                    spec = new int[]{4, 5, 234, 1, 28, 19, 4};
                    break;
                case 319:
                    spec = new int[]{4, 6, 2, 29, 7, 8, 30, 11};
                    break;
                case 320:
                    spec = new int[]{1, 2, 36, 32};
                    break;
                case 321:
                    spec = new int[]{4, 4, 2, 29, 7, 8};
                    break;
                case 322:
                    spec = new int[]{5, 6, 234, 1, 233, 38, 6, 4};
                    break;
                case 323:
                    spec = new int[]{3, 3, 31, 33, 34};
                    break;
                case 324:
                    spec = new int[]{2, 2, 35, 24};
                    break;
                case 325:
                    spec = new int[]{3, 5, 2, 25, 8, 30, 11};
                    break;
                case 326:
                    // A maximum of 255 marks a long argument list; buildHintParts reuses the last
                    // label, here 36, for every argument past the listed ones and numbers them.
                    spec = new int[]{2, 255, 232, 36};
                    break;
                case 327:
                    spec = new int[]{3, 5, 2, 7, 8, 30, 11};
                    break;
                case 328:
                    spec = new int[]{4, 6, 2, 29, 7, 8, 30, 11};
                    break;
                case 329:
                    spec = new int[]{4, 5, 234, 1, 37, 19, 4};
                    break;
                case 330:
                    spec = new int[8];
                    spec[0] = 5;
                    spec[1] = 6;
                    spec[2] = 234;
                    spec[3] = 1;
                    spec[5] = 2;
                    spec[6] = 38;
                    spec[7] = 4;
                    break;
                case 331:
                    spec = new int[]{3, 5, 2, 7, 25, 30, 11};
                    break;
                case 332:
                    spec = new int[]{3, 6, 7, 25, 8, 30, 11, 32};
                    break;
                case 333:
                    spec = new int[]{4, 5, 234, 1, 28, 37, 4};
                    break;
                case 334:
                    spec = new int[]{3, 3, 12, 13, 14};
                    break;
                case 335:
                    spec = new int[]{4, 4, 12, 13, 14, 318};
                    break;
                case 336:
                    spec = new int[]{3, 3, 234, 1, 37};
                    break;
                case 337:
                    spec = new int[]{3, 3, 234, 1, 18};
                    break;
                case 338:
                    spec = new int[]{5, 7, 12, 13, 14, 9, 10, 17, 39};
                    break;
                case 339:
                    spec = new int[]{2, 3, 31, 40, 32};
                    break;
                case 340:
                    spec = new int[]{3, 3, 37, 31, 40};
                    break;
                case 341:
                    spec = new int[]{4, 5, 234, 1, 18, 19, 4};
                    break;
                case 342:
                    spec = new int[8];
                    spec[0] = 5;
                    spec[1] = 6;
                    spec[2] = 234;
                    spec[3] = 1;
                    spec[5] = 2;
                    spec[6] = 18;
                    spec[7] = 4;
                    break;
                case 343:
                case 348:
                    spec = new int[]{6, 7, 12, 168, 169, 13, 15, 180, 4};
                    break;
                case 344:
                case 345:
                    spec = new int[]{3, 3, 182, 183, 74};
                    break;
                case 346:
                    spec = new int[]{3, 3, 234, 1, 37};
                    break;
                case 347:
                    spec = new int[]{2, 2, 57, 151};
                    break;
                case 349:
                    spec = new int[]{7, 8, 234, 1, 197, 2, 38, 19, 6, 4};
                    break;
                case 350:
                    spec = new int[]{7, 8, 234, 1, 197, 2, 18, 19, 6, 4};
                    break;
                case 351:
                    spec = new int[]{6, 7, 234, 1, 2, 38, 19, 6, 4};
                    break;
                case 352:
                    spec = new int[]{6, 7, 234, 1, 233, 18, 19, 6, 4};
                    break;
                case 353:
                    spec = new int[9];
                    spec[0] = 6;
                    spec[1] = 7;
                    spec[3] = 228;
                    spec[4] = 5;
                    spec[5] = 2;
                    spec[6] = 3;
                    spec[7] = 6;
                    spec[8] = 4;
                    break;
                case 354:
                    spec = new int[11];
                    spec[0] = 8;
                    spec[1] = 9;
                    spec[2] = 234;
                    spec[3] = 1;
                    spec[5] = 229;
                    spec[6] = 2;
                    spec[7] = 18;
                    spec[8] = 19;
                    spec[9] = 6;
                    spec[10] = 4;
                    break;
                case 355:
                    spec = new int[11];
                    spec[0] = 8;
                    spec[1] = 9;
                    spec[2] = 234;
                    spec[3] = 1;
                    spec[5] = 229;
                    spec[6] = 2;
                    spec[7] = 38;
                    spec[8] = 19;
                    spec[9] = 6;
                    spec[10] = 4;
                    break;
                case 356:
                    spec = new int[]{3, 3, 2, 8, 30};
                    break;
                case 357:
                    spec = new int[]{3, 3, 29, 26, 30};
                    break;
                default:
                    return null;
            }
        } else if (functionId < 420) {
            switch (functionId) {
                case 380:
                    spec = new int[]{3, 3, 41, 16, 42};
                    break;
                case 381:
                    spec = new int[]{3, 3, 43, 44, 45};
                    break;
                case 382:
                    spec = new int[]{1, 1, 46};
                    break;
                case 383:
                    spec = new int[]{1, 1, 47};
                    break;
                case 384:
                    spec = new int[]{2, 3, 43, 44, 48};
                    break;
                case 385:
                case 386:
                    spec = new int[]{2, 2, 43, 49};
                    break;
                case 387:
                case 388:
                case 389:
                    spec = new int[]{1, 1, 47};
                    break;
                case 390:
                    spec = new int[]{3, 3, 43, 44, 50};
                    break;
                case 391:
                    // {0, 0}: no required and no optional arguments and no labels; the other new
                    // int[2] cases mean the same.
                    spec = new int[2];
                    break;
                case 392:
                    spec = new int[]{1, 1, 47};
                    break;
                case 393:
                    spec = new int[]{3, 3, 51, 52, 53};
                    break;
                case 394:
                    spec = new int[]{1, 1, 54};
                    break;
                case 395:
                    spec = new int[2];
                    break;
                case 396:
                    spec = new int[]{1, 2, 47, 55};
                    break;
                case 397:
                    spec = new int[]{1, 2, 47, 178};
                    break;
                case 398:
                    spec = new int[]{2, 3, 43, 177, 50};
                    break;
                case 399:
                    spec = new int[]{1, 1, 47};
                    break;
                case 400:
                    spec = new int[]{3, 3, 43, 44, 4};
                    break;
                case 401:
                    spec = new int[2];
                    break;
                case 402:
                    spec = new int[]{2, 2, 44, 43};
                    break;
                case 403:
                    spec = new int[]{1, 1, 47};
                    break;
                case 404:
                    spec = new int[]{2, 4, 43, 44, 297, 50};
                    break;
                default:
                    return null;
            }
        } else if (functionId < 500) {
            switch (functionId) {
                case 420:
                case 421:
                case 422:
                case 423:
                case 424:
                case 425:
                case 427:
                case 431:
                case 434:
                case 436:
                case 437:
                case 440:
                case 442:
                case 444:
                case 451:
                case 464:
                case 466:
                case 467:
                case 468:
                case 478:
                    spec = new int[]{1, 1, 57};
                    break;
                case 426:
                    spec = new int[]{2, 2, 58, 59};
                    break;
                case 428:
                    spec = new int[]{2, 2, 57, 68};
                    break;
                case 429:
                case 486:
                    spec = new int[]{2, 2, 172, 61};
                    break;
                case 430:
                case 433:
                case 465:
                case 477:
                    spec = new int[]{1, 1, 243};
                    break;
                case 432:
                    spec = new int[]{2, 2, 62, 63};
                    break;
                case 435:
                    spec = new int[]{1, 1, 69};
                    break;
                case 438:
                    spec = new int[]{2, 2, 57, 68};
                    break;
                case 439:
                case 441:
                case 450:
                case 454:
                case 470:
                case 473:
                    spec = new int[]{1, 255, 57};
                    break;
                case 443:
                    spec = new int[]{1, 2, 57, 65};
                    break;
                case 445:
                case 446:
                    spec = new int[]{1, 1, 66};
                    break;
                case 447:
                    // Two required arguments but only one label: buildHintParts repeats label 66
                    // for both and numbers them 1 and 2.
                    spec = new int[]{2, 2, 66};
                    break;
                case 448:
                case 455:
                    spec = new int[]{2, 2, 167, 70};
                    break;
                case 449:
                    spec = new int[]{2, 2, 57, 68};
                    break;
                case 452:
                case 457:
                    spec = new int[2];
                    break;
                case 453:
                    spec = new int[]{2, 2, 246, 244};
                    break;
                case 456:
                    spec = new int[]{1, 1, 256};
                    break;
                case 458:
                    spec = new int[]{2, 2, 71, 72};
                    break;
                case 459:
                    spec = new int[]{1, 2, 57, 73};
                    break;
                case 460:
                case 461:
                case 462:
                    spec = new int[]{2, 2, 57, 74};
                    break;
                case 463:
                    spec = new int[]{4, 4, 75, 76, 77, 78};
                    break;
                case 469:
                    spec = new int[]{2, 255, 79, 80};
                    break;
                case 471:
                    spec = new int[]{2, 3, 62, 63, 81};
                    break;
                case 472:
                    spec = new int[]{1, 255, 66};
                    break;
                case 474:
                case 475:
                case 476:
                    spec = new int[]{2, 2, 82, 83};
                    break;
                case 479:
                    spec = new int[]{1, 2, 57, 74};
                    break;
                case 480:
                    spec = new int[]{2, 255, 62, 63};
                    break;
                case 481:
                    spec = new int[]{3, 255, 81, 62, 63};
                    break;
                case 482:
                case 483:
                case 487:
                case 488:
                case 489:
                case 490:
                case 492:
                case 493:
                    spec = new int[]{1, 1, 57};
                    break;
                case 484:
                    spec = new int[]{1, 1, 139};
                    break;
                case 485:
                    spec = new int[]{2, 3, 176, 68, 253};
                    break;
                case 491:
                    spec = new int[]{2, 2, 139, 68};
                    break;
                default:
                    return null;
            }
        } else if (functionId < 600) {
            switch (functionId) {
                case 500:
                case 501:
                case 510:
                case 516:
                case 518:
                case 521:
                case 525:
                case 527:
                case 528:
                case 530:
                case 543:
                case 547:
                case 549:
                case 554:
                case 556:
                    spec = new int[]{1, 255, 57};
                    break;
                case 502:
                case 506:
                case 507:
                case 526:
                case 529:
                case 548:
                case 550:
                case 555:
                case 557:
                    spec = new int[]{1, 255, 36};
                    break;
                case 503:
                    spec = new int[]{4, 4, 84, 85, 86, 87};
                    break;
                case 504:
                    spec = new int[]{3, 3, 88, 89, 90};
                    break;
                case 505:
                case 508:
                case 535:
                    spec = new int[]{2, 2, 66};
                    break;
                case 509:
                    spec = new int[]{3, 3, 85, 86, 269};
                    break;
                case 511:
                    spec = new int[]{3, 3, 306, 91, 87};
                    break;
                case 512:
                case 515:
                    spec = new int[]{1, 1, 103};
                    break;
                case 513:
                    spec = new int[]{1, 1, 103};
                    break;
                case 514:
                    spec = new int[]{3, 3, 308, 92, 93};
                    break;
                case 517:
                case 552:
                    spec = new int[]{1, 4, 92, 93, 94, 95};
                    break;
                case 519:
                    spec = new int[]{4, 4, 96, 97, 98, 99};
                    break;
                case 520:
                case 542:
                case 544:
                case 551:
                    spec = new int[]{2, 2, 92, 93};
                    break;
                case 522:
                case 545:
                    spec = new int[]{2, 2, 173, 317};
                    break;
                case 523:
                    spec = new int[]{3, 3, 101, 102, 89};
                    break;
                case 524:
                    spec = new int[]{3, 3, 103, 102, 89};
                    break;
                case 531:
                    spec = new int[]{3, 3, 104, 84, 86};
                    break;
                case 532:
                    spec = new int[]{4, 4, 36, 102, 89, 87};
                    break;
                case 533:
                    spec = new int[]{1, 1, 101};
                    break;
                case 534:
                    spec = new int[]{1, 1, 105};
                    break;
                case 536:
                    spec = new int[]{2, 2, 66, 312};
                    break;
                case 537:
                    spec = new int[]{2, 2, 57, 61};
                    break;
                case 538:
                    spec = new int[]{3, 3, 179, 102, 87};
                    break;
                case 539:
                    spec = new int[]{3, 4, 106, 107, 108, 109};
                    break;
                case 540:
                    spec = new int[]{2, 2, 66, 110};
                    break;
                case 541:
                    spec = new int[]{2, 3, 57, 80, 111};
                    break;
                case 546:
                    spec = new int[]{3, 3, 103, 102, 89};
                    break;
                case 553:
                    spec = new int[]{2, 2, 66, 112};
                    break;
                case 558:
                    spec = new int[]{4, 4, 103, 270, 113, 87};
                    break;
                case 559:
                    spec = new int[]{3, 5, 101, 270, 113, 185, 186};
                    break;
                case 560:
                    spec = new int[]{2, 2, 103, 187};
                    break;
                case 561:
                    spec = new int[]{2, 2, 188, 189};
                    break;
                case 562:
                    spec = new int[]{3, 3, 101, 187};
                    break;
                case 563:
                    spec = new int[]{3, 3, 307, 187};
                    break;
                case 564:
                    spec = new int[]{2, 2, 66};
                    break;
                case 565:
                    spec = new int[]{4, 4, 36, 270, 113, 87};
                    break;
                case 566:
                    spec = new int[]{3, 3, 101, 102, 89};
                    break;
                case 567:
                    spec = new int[]{1, 4, 92, 93, 95, 192};
                    break;
                case 568:
                    spec = new int[]{2, 2, 190, 191};
                    break;
                case 569:
                    spec = new int[]{4, 4, 193, 194, 195, 11};
                    break;
                case 570:
                    spec = new int[]{2, 3, 66, 315, 196};
                    break;
                case 571:
                case 572:
                    spec = new int[]{2, 2, 101, 187};
                    break;
                case 573:
                    spec = new int[]{3, 5, 36, 270, 113, 185, 186};
                    break;
                case 574:
                    spec = new int[]{3, 3, 307, 187, 195};
                    break;
                case 575:
                    spec = new int[]{3, 3, 101, 270, 113};
                    break;
                case 576:
                    spec = new int[]{2, 3, 66, 103, 140};
                    break;
                case 577:
                    spec = new int[]{1, 4, 92, 93, 95, 192};
                    break;
                case 578:
                    spec = new int[]{2, 3, 62, 63, 284};
                    break;
                case 579:
                    spec = new int[]{3, 255, 284, 62, 63};
                    break;
                case 580:
                    spec = new int[]{3, 255, 285, 62, 63};
                    break;
                case 581:
                    spec = new int[]{3, 255, 286, 62, 63};
                    break;
                default:
                    return null;
            }
        } else if (functionId < 630) {
            switch (functionId) {
                case 600:
                    spec = new int[]{2, 5, 114, 115, 116, 117, 118};
                    break;
                case 601:
                    spec = new int[]{1, 1, 119};
                    break;
                case 602:
                    spec = new int[]{2, 255, 120, 36};
                    break;
                case 603:
                case 611:
                    // {0, 1, 119}: no required argument and one optional one labelled 119.
                    spec = new int[3];
                    spec[1] = 1;
                    spec[2] = 119;
                    break;
                case 604:
                case 612:
                    spec = new int[]{1, 1, 66};
                    break;
                case 605:
                    spec = new int[]{3, 4, 121, 122, 123, 124};
                    break;
                case 606:
                    spec = new int[]{1, 2, 125, 126};
                    break;
                case 607:
                    spec = new int[]{2, 4, 66, 114, 115};
                    break;
                case 608:
                    spec = new int[]{2, 3, 171, 128, 129};
                    break;
                case 609:
                    spec = new int[]{2, 3, 171, 130, 131};
                    break;
                case 610:
                    spec = new int[]{3, 5, 119, 132, 133, 134, 135};
                    break;
                case 613:
                    spec = new int[]{3, 4, 121, 122, 136, 124};
                    break;
                case 614:
                    spec = new int[]{1, 2, 166, 117};
                    break;
                case 615:
                    spec = new int[]{1, 1, 66};
                    break;
                case 616:
                    spec = new int[]{1, 1, 119};
                    break;
                case 617:
                    spec = new int[]{3, 6, 171, 287, 288, 289, 290, 291};
                    break;
                case 618:
                    spec = new int[]{1, 3, 190, 292, 293};
                    break;
                case 619:
                    spec = new int[]{3, 255, 294, 295, 296};
                    break;
                case 620:
                    spec = new int[]{2, 3, 66, 303, 304};
                    break;
                case 621:
                    spec = new int[]{1, 4, 66, 319, 320, 292};
                    break;
                case 622:
                    spec = new int[]{2, 255, 66, 321, 320};
                    break;
                default:
                    return null;
            }
        } else if (functionId < 660) {
            switch (functionId) {
                case 630:
                case 631:
                case 632:
                case 633:
                case 634:
                case 635:
                case 636:
                case 637:
                case 638:
                case 639:
                case 640:
                case 641:
                    spec = new int[]{3, 3, 137, 138, 63};
                    break;
                case 642:
                    // Two required and up to 30 arguments, with one label per position.
                    spec = new int[]{2, 30, 198, 199, 200, 201, 202, 203, 204, 205, 206, 207, 208, 209, 210, 211, 212,
                            213, 214, 215, 216, 217, 218, 219, 220, 221, 222, 223, 224, 225, 226, 227};
                    break;
                default:
                    break;
            }
        } else if (functionId < 710) {
            switch (functionId) {
                case 660:
                case 662:
                case 663:
                case 670:
                case 673:
                case 674:
                case 675:
                case 678:
                case 688:
                case 689:
                case 690:
                    spec = new int[]{1, 1, 139};
                    break;
                case 661:
                    spec = new int[]{1, 1, 57};
                    break;
                case 664:
                    spec = new int[]{1, 255, 139};
                    break;
                case 665:
                case 692:
                    spec = new int[]{1, 2, 57, 140};
                    break;
                case 666:
                    spec = new int[]{2, 2, 139};
                    break;
                case 667:
                case 668:
                case 684:
                case 685:
                    spec = new int[]{2, 3, 141, 142, 143};
                    break;
                case 669:
                    spec = new int[]{1, 3, 57, 140, 144};
                    break;
                case 671:
                case 682:
                    spec = new int[]{1, 2, 139, 145};
                    break;
                case 672:
                case 683:
                    spec = new int[]{1, 2, 139, 146};
                    break;
                case 676:
                    spec = new int[]{3, 3, 139, 143, 145};
                    break;
                case 677:
                    spec = new int[]{3, 3, 139, 143, 146};
                    break;
                case 679:
                    spec = new int[]{4, 4, 147, 143, 145, 148};
                    break;
                case 680:
                    spec = new int[]{4, 4, 147, 143, 146, 148};
                    break;
                case 681:
                    spec = new int[]{2, 2, 139, 149};
                    break;
                case 686:
                    spec = new int[]{3, 4, 139, 170, 148, 150};
                    break;
                case 687:
                    spec = new int[]{1, 1, 36};
                    break;
                case 693:
                    spec = new int[]{2, 2, 36, 184};
                    break;
                case 694:
                    spec = new int[]{2, 2, 103, 151};
                    break;
                case 695:
                    spec = new int[]{1, 254, 139};
                    break;
                case 696:
                    spec = new int[]{3, 255, 313, 314, 139};
                    break;
                case 697:
                    spec = new int[]{1, 3, 139, 310, 311};
                    break;
                default:
                    return null;
            }
        } else if (functionId < 740) {
            switch (functionId) {
                case 710:
                case 724:
                    spec = new int[]{1, 1, 57};
                    break;
                case 711:
                    spec = new int[]{1, 2, 151, 119};
                    break;
                case 712:
                    spec = new int[]{1, 1, 62};
                    break;
                case 713:
                    spec = new int[]{1, 1, 152};
                    break;
                case 714:
                    spec = new int[]{1, 1, 153};
                    break;
                case 715:
                case 716:
                case 717:
                case 718:
                case 719:
                case 720:
                case 721:
                case 722:
                case 723:
                    spec = new int[]{1, 1, 176};
                    break;
                case 725:
                    spec = new int[]{1, 1, 36};
                    break;
                case 726:
                    spec = new int[2];
                    break;
                case 727:
                    spec = new int[]{1, 1, 175};
                    break;
                case 728:
                    spec = new int[]{1, 1, 309};
                    break;
                case 729:
                    spec = new int[3];
                    spec[1] = 1;
                    spec[2] = 283;
                    break;
                case 730:
                    spec = new int[3];
                    spec[1] = 1;
                    spec[2] = 282;
                    break;
                case 731:
                    spec = new int[]{1, 1, 282};
                    break;
                case 732:
                    spec = new int[]{1, 2, 300, 301};
                    break;
                case 733:
                    spec = new int[]{1, 2, 300, 302};
                    break;
                default:
                    return null;
            }
        } else if (functionId < 790) {
            switch (functionId) {
                case 740:
                    spec = new int[]{1, 1, 248};
                    break;
                case 741:
                case 742:
                    spec = new int[]{1, 2, 248, 154};
                    break;
                case 743:
                    spec = new int[]{2, 3, 155, 156, 157};
                    break;
                case 744:
                    spec = new int[]{3, 3, 57, 158, 159};
                    break;
                case 745:
                case 746:
                case 747:
                    spec = new int[]{1, 2, 249, 154};
                    break;
                case 748:
                    spec = new int[]{2, 2, 57};
                    break;
                case 749:
                    spec = new int[]{2, 2, 231, 264};
                    break;
                case 750:
                    spec = new int[]{1, 1, 231};
                    break;
                case 751:
                    spec = new int[]{1, 2, 57, 160};
                    break;
                case 752:
                case 754:
                    spec = new int[]{1, 2, 250, 154};
                    break;
                case 753:
                    spec = new int[]{1, 1, 250};
                    break;
                case 755:
                case 756:
                case 757:
                case 758:
                case 759:
                case 761:
                case 762:
                case 763:
                case 764:
                case 767:
                case 768:
                case 769:
                    spec = new int[]{1, 1, 161};
                    break;
                case 760:
                case 770:
                    spec = new int[]{2, 2, 161};
                    break;
                case 765:
                    spec = new int[]{2, 2, 161, 57};
                    break;
                case 766:
                case 771:
                    spec = new int[]{1, 255, 161};
                    break;
                case 772:
                case 774:
                    spec = new int[]{1, 2, 252, 154};
                    break;
                case 773:
                    spec = new int[]{1, 1, 252};
                    break;
                case 775:
                case 776:
                    spec = new int[]{2, 2, 261, 266};
                    break;
                case 777:
                case 778:
                    spec = new int[]{2, 2, 261, 266};
                    break;
                default:
                    break;
            }
        } else if (functionId < 810) {
            switch (functionId) {
                case 790:
                case 795:
                    spec = new int[2];
                    break;
                case 791:
                case 794:
                    spec = new int[]{1, 255, 162};
                    break;
                case 792:
                    spec = new int[]{2, 3, 163, 164, 165};
                    break;
                case 793:
                    spec = new int[]{1, 1, 162};
                    break;
                case 796:
                    spec = new int[]{2, 2, 283, 152};
                    break;
                case 797:
                    spec = new int[]{2, 2, 283, 152};
                    break;
                case 798:
                    spec = new int[]{1, 255, 162};
                    break;
                case 799:
                    spec = new int[]{2, 255, 163, 164};
                    break;
                default:
                    return null;
            }
        } else if (functionId < 1000) {
            switch (functionId) {
                case 810:
                    spec = new int[]{1, 1, 62};
                    break;
                case 812:
                    spec = new int[]{1, 1, 139};
                    break;
                case 813:
                    spec = new int[]{2, 2, 298, 299};
                    break;
                default:
                    return null;
            }
        } else {
            switch (functionId) {
                case 1000:
                    spec = new int[]{1, 4, 57, 68, 191, 183};
                    break;
                case 1001:
                    spec = new int[]{2, 2, 141, 151};
                    break;
                default:
                    return null;
            }
        }
        return spec;
    }

    /**
     * Membership test against a fixed set of ids, banded like getArgumentSpec; any id not listed,
     * including every id from 790 up, gives false.
     */
    public static boolean isVariableArgFunction(int functionId) {
        if (functionId < 380) {
            switch (functionId) {
                case 303:
                case 304:
                case 305:
                case 306:
                case 307:
                case 308:
                case 311:
                case 315:
                case 318:
                case 329:
                case 330:
                case 333:
                case 336:
                case 337:
                case 340:
                case 341:
                    return true;
                default:
                    return false;
            }
        } else if (functionId < 420) {
            switch (functionId) {
                case 386:
                case 390:
                case 397:
                case 400:
                    return true;
                default:
                    return false;
            }
        } else if (functionId < 500) {
            switch (functionId) {
                case 437:
                case 449:
                case 455:
                case 463:
                case 468:
                    return true;
                default:
                    return false;
            }
        } else if (functionId < 740) {
            switch (functionId) {
                case 710:
                case 724:
                    return true;
                default:
                    return false;
            }
        } else if (functionId < 790) {
            switch (functionId) {
                case 743:
                case 744:
                case 748:
                case 749:
                case 751:
                case 752:
                case 754:
                case 755:
                case 756:
                case 757:
                case 758:
                case 759:
                case 760:
                case 761:
                case 762:
                case 763:
                case 764:
                case 765:
                case 767:
                case 768:
                case 769:
                case 770:
                case 772:
                case 773:
                case 775:
                case 776:
                    return true;
                default:
                    return false;
            }
        }
        return false;
    }

    // Token types: 110 is a function name, 250 and 215 open and close a parenthesis,
    // 258 separates arguments.
    public static String[] splitFunctionArguments(String formula, IntList positions, int caret, boolean appendStart, SheetModel2 sheetModel2, boolean preferInner) {
        // The caret is moved back one before comparing with token offsets; getArgumentHint later
        // subtracts offset + 1 from its own undecremented caret, which measures the same distance.
        caret--;
        // The tokenizer gets the sheet's active row and column as context; a null token list means
        // there is nothing to split.
        LinkedList tokens = CheckBoxUtility.tokenize(formula, sheetModel2, sheetModel2.getActiveRow(), sheetModel2.getActiveColumn());
        if (tokens == null) {
            return null;
        }
        int size = tokens.size();
        int offset = 0;
        int index;
        for (index = 0; index < size; index++) {
            // Reaching the caret on a token that belongs to no call means the caret lies outside
            // every function.
            if (offset >= caret) {
                return null;
            }
            LeaderResolver token = (LeaderResolver) tokens.get(index);
            // At a function name, either the caret is on the name itself and this call is chosen,
            // or findArgumentEnd scans the call; when the caret is not inside, scanning resumes
            // after the call's closing token with offset already past it.
            if (token.type == 110) {
                if (offset + token.text.length() >= caret) {
                    break;
                }
                int[] result = findArgumentEnd(tokens, index, offset, caret, preferInner);
                offset = result[0];
                index = result[1];
                // A third result value of 0 or more is the token index of the call that holds the
                // caret.
                if (result[2] >= 0) {
                    index = result[2];
                    break;
                }
            } else {
                offset += token.text.length();
            }
        }
        // Running out of tokens without choosing a call gives null.
        if (index >= size) {
            return null;
        }
        // Positions are one more than the zero-based character offsets: start is where the name
        // begins, and end is advanced by every token length from here on.
        int start = offset + 1;
        LinkedList linkedList = new LinkedList();
        // positions is optional and reused: it is cleared, then gets the name's start and end, the
        // end of the opening parenthesis, the start and end of each separator and the start of the
        // closing parenthesis.
        if (positions != null) {
            positions.clear();
        }
        String functionName = ((LeaderResolver) tokens.get(index)).text;
        linkedList.add(functionName);
        if (positions != null) {
            positions.add(start);
        }
        int end = start + functionName.length();
        if (positions != null) {
            positions.add(end);
        }
        // The result list becomes the name, the opening token, each argument's text, the closing
        // token, then a ')' if the call is unterminated and the start position when appendStart is
        // set; separators are not stored as entries.
        index++;
        String argument = "";
        int depth = 0;
        while (index < size) {
            LeaderResolver token = (LeaderResolver) tokens.get(index);
            int tokenLength = token.text.length();
            end += tokenLength;
            switch (token.type) {
                // A closing token lowers depth; when this closes the call itself, the depth check
                // below ends the loop.
                case 215:
                    depth--;
                    break;
                case 250: {
                    // The call's own opening parenthesis is stored as an entry and starts depth 1;
                    // any later opening parenthesis belongs to an argument.
                    if (depth == 0) {
                        depth++;
                        linkedList.add(token.text);
                        if (positions != null) {
                            positions.add(end);
                        }
                        break;
                    }
                    // A nested parenthesized group, up to its matching closing token, is copied
                    // whole into the current argument so separators inside it do not split the
                    // outer call; nesting counts inner openings.
                    argument = new StringBuilder(String.valueOf(argument)).append(token.text).toString();
                    index++;
                    int nesting = 1;
                    for (; index < size; index++) {
                        LeaderResolver inner = (LeaderResolver) tokens.get(index);
                        argument = new StringBuilder(String.valueOf(argument)).append(inner.text).toString();
                        end += inner.text.length();
                        if (inner.type == 250) {
                            nesting++;
                        } else if (inner.type == 215 && --nesting == 0) {
                            break;
                        }
                    }
                    break;
                }
                // Type 253 opens a group that closes at a matching 254; the whole group,
                // separators inside it included, joins the current argument, as with parentheses.
                case 253: {
                    int nesting = 1;
                    argument = new StringBuilder(String.valueOf(argument)).append(token.text).toString();
                    index++;
                    for (; index < size; index++) {
                        LeaderResolver inner = (LeaderResolver) tokens.get(index);
                        argument = new StringBuilder(String.valueOf(argument)).append(inner.text).toString();
                        end += inner.text.length();
                        if (inner.type == 253) {
                            nesting++;
                        } else if (inner.type == 254 && --nesting <= 0) {
                            break;
                        }
                    }
                    break;
                }
                // A separator ends the current argument, and its start and end are recorded; an
                // empty argument, as in f(,1), is stored as an empty string.
                case 258:
                    linkedList.add(argument);
                    if (positions != null) {
                        positions.add(end - tokenLength);
                        positions.add(end);
                    }
                    argument = "";
                    if (tokens.isEmpty()) {
                        linkedList.add("");
                    }
                    break;
                default:
                    argument = new StringBuilder(String.valueOf(argument)).append(token.text).toString();
                    break;
            }
            // Inside the call, move on to the next token; once depth returns to 0 at the call's
            // closing token, the pending argument and that token are stored and the loop stops.
            if (depth != 0) {
                index++;
                continue;
            }
            // The closing token's start is the last position recorded for a terminated call.
            linkedList.add(argument);
            if (positions != null) {
                positions.add(end - tokenLength);
            }
            argument = "";
            linkedList.add(token.text);
            break;
        }
        // Text left over when tokens run out, as in an unfinished SUM(A1,B, is kept as the last
        // argument.
        if (argument.length() > 0) {
            linkedList.add(argument);
        }
        // An unterminated call gets a synthetic ')' entry and a position at the text end, so
        // getArgumentHint can count arguments as last - 3 in either case.
        if (depth > 0) {
            linkedList.add(")");
            if (positions != null) {
                positions.add(end);
            }
        }
        // The call's start, offset + 1, is appended as text; getArgumentHint reads it back from
        // the last slot.
        if (appendStart) {
            linkedList.add(String.valueOf(offset + 1));
        }
        // Example: for SUM(A1,B2) starting at offset 0 the result is SUM, (, A1, B2, ) and, with
        // appendStart, 1; positions become 1, 4, 5, 7, 8, 10.
        String[] strArr = new String[linkedList.size()];
        linkedList.toArray(strArr);
        return strArr;
    }

    /**
     * Scans one call from its name at token start and character offset, returning {offset, token
     * index, found}. found is start when the caret falls inside this call, or an inner call's
     * index when preferInner picks it; otherwise it is -1 and the first two values give the offset
     * after the closing token and that token's index, so the caller can resume after the call.
     */
    private static int[] findArgumentEnd(LinkedList tokens, int start, int offset, int caret, boolean preferInner) {
        int index = start + 1;
        int length = offset + ((LeaderResolver) tokens.get(start)).text.length();
        int size = tokens.size();
        int depth = 0;
        for (; index < size; index++) {
            LeaderResolver token = (LeaderResolver) tokens.get(index);
            length += token.text.length();
            // depth reaches 0 at the closing token matching the call's first parenthesis; since
            // this break runs before the caret test below, a caret reached only by the closing
            // token counts as outside the call.
            if (token.type == 215) {
                depth--;
                if (depth <= 0) {
                    break;
                }
            } else if (token.type == 250) {
                depth++;
            } else if (token.type == 110) {
                if (length >= caret) {
                    if (getFunctionId(((LeaderResolver) tokens.get(start)).text) != -1) {
                        return preferInner ? new int[]{length, index, index} : new int[]{offset, start, start};
                    }
                }
                // Otherwise the nested call is scanned recursively from its own start; a hit there
                // is passed straight up, and a miss resumes this scan after the nested call's
                // closing token.
                int[] result = findArgumentEnd(tokens, index, length - token.text.length(), caret, preferInner);
                if (result[2] >= 0) {
                    return result;
                }
                length = result[0];
                index = result[1];
            }
            // Any other token whose end reaches the caret puts the caret inside this call's
            // arguments.
            if (length >= caret) {
                return new int[]{offset, start, start};
            }
        }
        // The call closed or tokens ran out before the caret, so -1 tells the caller to keep
        // searching.
        return new int[]{length, index, -1};
    }

    /**
     * Finds which argument of the enclosing call the caret is on and returns the label array from
     * buildHintParts, or null when no call encloses the caret or the function is unknown.
     */
    public static String[] getArgumentHint(String formula, IntList positions, int caret, SheetModel2 sheetModel2) {
        // appendStart brings the call start back in the last entry, and preferInner false makes a
        // known outer function win when the caret sits on a nested function's name.
        String[] parts = splitFunctionArguments(formula, positions, caret, true, sheetModel2, false);
        if (parts == null) {
            return null;
        }
        // Entries from index 2 to last - 1 are the arguments plus the closing entry, so last - 3
        // is the argument count.
        int last = parts.length - 1;
        try {
            // caret becomes the distance from the call's start; a parse failure leaves it
            // unchanged.
            caret -= Integer.parseInt(parts[last]);
        } catch (Exception e) {
        }
        // Walks the stored pieces, adding one character for the opening parenthesis and one per
        // separator that the list omits. A caret on the name gives index 0, just after the opening
        // parenthesis index 1, and on the k-th argument index k.
        int length = parts[0].length();
        if (length >= caret) {
            return buildHintParts(parts[0], 0, last - 3);
        }
        if (++length >= caret) {
            return buildHintParts(parts[0], 1, last - 3);
        }
        // Example: parts SUM, (, A1, B2, ), 1 and caret 8 give distance 7; lengths run 3, 4, 6,
        // then 7 after the separator and 9 with B2, so B2 is argument 2.
        for (int index = 2; index < last; index++) {
            length += parts[index].length();
            if (length >= caret) {
                return buildHintParts(parts[0], index - 1, last - 3);
            }
            length++;
        }
        // Reached only when the caret lies beyond every stored piece.
        return null;
    }

    /**
     * Builds {argumentIndex, argumentCount, NAME, labels...}: required arguments come plain and
     * optional ones in brackets, plus one more optional slot past the typed arguments when the
     * maximum allows, and '...' when still more can follow. Returns null for an unknown name or an
     * id without a spec.
     */
    private static String[] buildHintParts(String functionName, int argumentIndex, int argumentCount) {
        int functionId = getFunctionId(functionName);
        if (functionId == -1) {
            return null;
        }
        int[] argumentSpec = getArgumentSpec(functionId);
        if (argumentSpec == null) {
            return null;
        }
        LinkedList linkedList = new LinkedList();
        int length = argumentSpec.length;
        linkedList.add(functionName.toUpperCase());
        // These functions take their optional arguments in pairs.
        boolean pairedOptional = functionId == 480 || functionId == 481 || functionId == 799 || functionId == 579
                || functionId == 580 || functionId == 581 || functionId == 622;
        int required = argumentSpec[0];
        int maximum = argumentSpec[1];
        // A required position past the listed labels reuses the last one; it is numbered when it
        // lies past the list, or when it is the last listed label and the maximum exceeds the
        // list. Example: 447 is {2, 2, 66}, so both required arguments take label 66, numbered 1
        // and 2.
        for (int index = 0; index < required; index++) {
            int labelIndex = index < length - 2 ? argumentSpec[index + 2] : argumentSpec[length - 1];
            String label = FunctionLabels.labels[labelIndex];
            // For paired functions the required labels from index length - 4 on get the suffix 1,
            // marking the first pair; with {2, 255, 62, 63} both required labels end in 1.
            if (pairedOptional) {
                if (index >= length - 4) {
                    label = new StringBuilder(String.valueOf(label)).append("1").toString();
                }
            } else if (3 + index > length || 3 + index == length && maximum + 2 > length) {
                label = new StringBuilder(String.valueOf(label)).append(index + 4 - length).toString();
            }
            linkedList.add(label);
        }
        // 622 adds one bracketed label, taken from the entry right after its required labels and
        // suffixed 1, before its paired optional slots.
        if (functionId == 622) {
            linkedList.add(new StringBuilder(String.valueOf('[')).append(FunctionLabels.labels[argumentSpec[required + 2]]).append("1").append(']').toString());
        }
        // Optional slots are shown for the arguments already typed, capped at the maximum.
        int shown = argumentCount <= maximum ? argumentCount : maximum;
        if (pairedOptional) {
            for (int index = required; index < shown; index++) {
                int optionalIndex = index - required;
                // Optional arguments alternate between the last two labels, each pair numbered
                // from 2 upward; an even slot opens a bracket and an odd slot closes it, so one
                // pair reads [a2 then b2].
                String label = FunctionLabels.labels[argumentSpec[length - 2 + optionalIndex % 2]];
                if (length < 4 + index) {
                    label = new StringBuilder(String.valueOf(label)).append(optionalIndex / 2 + 2).toString();
                }
                String part;
                if (optionalIndex % 2 == 0) {
                    part = new StringBuilder(String.valueOf('[')).append(label).toString();
                } else {
                    part = new StringBuilder(String.valueOf(label)).append("]").toString();
                }
                linkedList.add(part);
            }
            // shown is raised to required so the next optional slot starts at the first optional
            // position when fewer arguments are typed.
            if (shown < required) {
                shown = required;
            }
            // Example: for 480, {2, 255, 62, 63}, with four arguments typed the parts are a1, b1,
            // [a2, b2], then [a3 as the next slot and '...' since 255 exceeds 5.
            if (maximum > shown) {
                int optionalIndex = shown - required;
                String label = FunctionLabels.labels[argumentSpec[length - 2 + optionalIndex % 2]];
                if (length < 4 + shown) {
                    label = new StringBuilder(String.valueOf(label)).append(optionalIndex / 2 + 2).toString();
                }
                String part;
                if (optionalIndex % 2 == 0) {
                    part = new StringBuilder(String.valueOf('[')).append(label).toString();
                } else {
                    part = new StringBuilder(String.valueOf(label)).append("]").toString();
                }
                linkedList.add(part);
            }
        } else {
            // Each typed optional argument uses its own label, or the last label numbered when it
            // lies past the list.
            for (int index = required; index < shown; index++) {
                int labelIndex = length > 2 + index ? argumentSpec[2 + index] : argumentSpec[length - 1];
                String label = new StringBuilder("[").append(FunctionLabels.labels[labelIndex]).toString();
                if (length < 3 + index) {
                    label = new StringBuilder(String.valueOf(label)).append(index + 4 - length).toString();
                }
                linkedList.add(new StringBuilder(String.valueOf(label)).append(']').toString());
            }
            if (shown < required) {
                shown = required;
            }
            // Example: 443 is {1, 2, 57, 65}; with one argument typed the parts are the label for
            // 57, then the bracketed label for 65 as the next slot, and no '...' because the
            // maximum 2 is not above 2.
            if (maximum > shown) {
                int specIndex = length > 2 + shown ? 2 + shown : length - 1;
                String label = new StringBuilder("[").append(FunctionLabels.labels[argumentSpec[specIndex]]).toString();
                if (length < 3 + shown) {
                    label = new StringBuilder(String.valueOf(label)).append(shown + 4 - length).toString();
                }
                linkedList.add(new StringBuilder(String.valueOf(label)).append("]").toString());
            }
        }
        // '...' appears when at least two more arguments than shown are allowed, that is, beyond
        // the next slot already listed.
        if (maximum > shown + 1) {
            linkedList.add("...");
        }
        int size = linkedList.size();
        // The first two slots hold the caret's argument index and the typed argument count as
        // text.
        String[] strArr = new String[size + 2];
        strArr[0] = String.valueOf(argumentIndex);
        strArr[1] = String.valueOf(argumentCount);
        for (int index = 0; index < size; index++) {
            strArr[index + 2] = (String) linkedList.get(index);
        }
        return strArr;
    }

    /**
     * Returns the binder entry at index only when entry[0] is non-null and neither value of the
     * int[] in entry[1] is -1; any other case, including a null sheet or a negative index, gives
     * null. entry[1] must be an int[] of at least two values.
     */
    public static Object[] getValueEntry(SheetModel2 sheetModel2, int index) {
        Object[] result;
        if (sheetModel2 == null || index < 0) {
            result = null;
        } else {
            Object[] entry = sheetModel2.getBinder().getEntry(index);
            if (entry != null) {
                int[] range = (int[]) entry[1];
                int first = range[0];
                int second = range[1];
                if (first == -1 || second == -1 || entry[0] == null) {
                    result = null;
                } else {
                    result = entry;
                }
            } else {
                result = null;
            }
        }
        return result;
    }

    /**
     * Scans from the end, so if an id occurs twice the later name wins; an unknown id gives an
     * empty string rather than null.
     */
    public static String getFunctionName(int functionId) {
        for (int index = BorderWidths.functionIds.length - 1; index >= 0; index--) {
            if (functionId == BorderWidths.functionIds[index]) {
                return DrawSurface.functionNames[index];
            }
        }
        return "";
    }

    /**
     * The name is normalized by ArgSeparator.normalizeName and upper-cased, so only table names
     * stored in upper case can match; unknown names give -1, which buildHintParts and
     * findArgumentEnd test for.
     */
    public static int getFunctionId(String name) {
        String upperName = ArgSeparator.normalizeName(name).toUpperCase();
        for (int index = DrawSurface.functionNames.length - 1; index >= 0; index--) {
            if (upperName.equals(DrawSurface.functionNames[index])) {
                return BorderWidths.functionIds[index];
            }
        }
        return -1;
    }

    /**
     * Chooses which of two value-type records describes a combined value; a null side yields the
     * other, and equal types keep first. Type 11 is resolved with CellTextUtil.getFormatGroup on
     * its value for the comparison only, and the record returned keeps its own type.
     */
    static CellStyle2 mergeValueTypes(CellStyle2 first, CellStyle2 second) {
        if (first == null) {
            return second;
        }
        if (second == null) {
            return first;
        }
        int firstType = first.type;
        if (first.type == 11) {
            firstType = CellTextUtil.getFormatGroup(first.value);
        }
        int secondType = second.type;
        if (second.type == 11) {
            secondType = CellTextUtil.getFormatGroup(second.value);
        }
        if (firstType == secondType) {
            return first;
        }
        // When the types differ, a first side of type 1, 2 or 10 wins.
        switch (firstType) {
            case 1:
            case 2:
            case 10:
                return first;
            // 4 yields to 5, keeps first against 2, and yields to anything else. Example: first 4
            // and second 2 return first; first 4 and second 7 return second.
            case 4:
                if (secondType != 5) {
                    if (secondType != 2) {
                        return second;
                    }
                    return first;
                }
                return second;
            // 5 yields to 4 or 12 and otherwise wins; any other first type yields to second.
            case 5:
                if (!(secondType == 4 || secondType == 12)) {
                    return first;
                }
                return second;
            default:
                return second;
        }
    }

    /**
     * Removes the surrounding quotes when str starts with c or with
     * ArgSeparator.getPairedQuote(c), turning each doubled quote inside into one; text that does
     * not start with a quote, and an empty string, come back unchanged. The last character is
     * dropped without being checked.
     */
    public static String unquoteString(String str, char c) {
        int length = str.length();
        if (length == 0) {
            return str;
        }
        char pairedQuote = ArgSeparator.getPairedQuote(c);
        if (str.charAt(0) != c && str.charAt(0) != pairedQuote) {
            return str;
        }
        StringBuilder stringBuilder = new StringBuilder();
        // Example with a double quote as c: the text "a""b" with its outer quotes leaves a""b; the
        // first quote is at 1, a and one quote are kept, the search resumes at 3 and b is
        // appended, giving a"b.
        String substring = str.substring(1, length - 1);
        length -= 2;
        int from = 0;
        while (from < length) {
            int indexOf = substring.indexOf(c, from);
            int quoteIndex = substring.indexOf(pairedQuote, from);
            // Takes whichever of the two quote characters comes first; when neither remains, the
            // rest is copied and the loop ends.
            if ((indexOf < quoteIndex && indexOf != -1) || quoteIndex == -1) {
                quoteIndex = indexOf;
            }
            if (quoteIndex == -1) {
                stringBuilder.append(substring.substring(from, length));
                break;
            }
            // With a single quote as c, the character right after a found quote must be found both
            // as c and as the paired quote at that spot, otherwise the whole call returns null.
            if (c == '\'') {
                int nextQuote = substring.indexOf(c, quoteIndex + 1);
                int nextPaired = substring.indexOf(pairedQuote, quoteIndex + 1);
                if (!(nextQuote == quoteIndex + 1 && nextPaired == quoteIndex + 1)) {
                    return null;
                }
            }
            // Copies up to and including the first quote of the pair, then skips the second by
            // moving two past it.
            stringBuilder.append(substring.substring(from, quoteIndex + 1));
            from = quoteIndex + 2;
        }
        return stringBuilder.toString();
    }

    /**
     * Combines a reference flag for argument argumentIndex of functionId, whose class comes from
     * StringTable.charAt2. The result is 3, 2 or 1 in the cases below and current otherwise, so an
     * existing flag survives when no rule applies.
     */
    public static byte mergeRefFlag(short kind, short functionId, char refClass, int argumentIndex, byte current) {
        char argumentClass = StringTable.charAt2(functionId, argumentIndex);
        // Classes 'A' and 'r' give 3 whatever the other inputs are.
        if (argumentClass == 'A' || argumentClass == 'r') {
            return (byte) 3;
        }
        // For class 'R' the order matters: refClass 'A' gives 3 first, then kinds 2, 4 and 6 give
        // 2, and only after that does an unset flag 0 become 1; a nonzero current is kept.
        if (argumentClass == 'R') {
            if (refClass == 'A') {
                return (byte) 3;
            }
            if (kind == (short) 2 || kind == (short) 6 || kind == (short) 4) {
                return (byte) 2;
            }
            if (current == (byte) 0) {
                return (byte) 1;
            }
        } else if (kind == (short) 6 && (refClass == 'V' || refClass == 'A')) {
            return (byte) 2;
        }
        return current;
    }
}
