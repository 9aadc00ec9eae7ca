package com.selrilin.util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.CharUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class UnicodeUtils
{
    private static final Logger logger = Logger.getLogger(UnicodeUtils.class);

    /**
     * One record per loaded code point. All fields are final except wIntMap, which the static
     * block sets for the Windows-1252 bytes 0x80 to 0x9F and leaves at 0 elsewhere.
     */
    public static class UChar
    {
        /**
         * The code point, between 0 and 65534 for loaded entries; it is also the key in
         * INT_TO_UCHAR.
         */
        public final int uInt;
        /**
         * The Unicode code point this value stands for when read as a Windows-1252 byte, or 0 when
         * no remapping applies.
         */
        public int wIntMap;
        public final char uChar;
        public final String uStr;
        /**
         * The escape spelling: a backslash, 'u' and four lowercase hex digits. It is the key in
         * UASCII_TO_UCHAR.
         */
        public final String uAscii;
        /**
         * UTF-8 encoding of uStr, one to three bytes for the loaded code points.
         */
        public final byte[] utf8;
        /**
         * Replacement from UNICODE_TO_ASCII_CHARS, or null when the table has no row; it may be
         * "".
         */
        public final String asciiEquivalent;
        /**
         * Named entity such as "&copy;", or null when none is listed.
         */
        public final String htmlEntityName;
        /**
         * Unpadded decimal entity, e.g. "&#169;".
         */
        public final String preferredHtmlEntityNumber;
        /**
         * Every padded decimal and lowercase hex spelling registered for this code point.
         */
        public final Set<String> htmlEntityNumbers;

        /**
         * Arrays and sets are stored as given, not copied. loadForInt passes a fresh array and set
         * for each entry.
         */
        public UChar(int i, char c, String str, String uA, byte[] u, String as, String ht, String pref, Set<String> html)
        {
            uInt = i;
            uChar = c;
            uStr = str;
            uAscii = uA;
            utf8 = u;
            asciiEquivalent = as;
            htmlEntityName = ht;
            preferredHtmlEntityNumber = pref;
            htmlEntityNumbers = html;
        }

        /**
         * Orders entries by code point. The subtraction is exact for entries built here, whose
         * values lie between 0 and 65534.
         */
        public static Comparator<UChar> getSorter()
        {
            Comparator<UChar> c = new Comparator<UChar>()
            {
                @Override
                public int compare(UChar u1, UChar u2)
                {
                    return u1.uInt - u2.uInt;
                }
            };
            return c;
        }

        /**
         * Debug form: the code point, the char, the UTF-8 bytes, then any ASCII and HTML parts.
         * For U+00E9 (233) it reads 233, the char, "-61 -87 ascii=e html=&eacute; html=&#233;".
         * The entity name and the preferred number are both labelled "html=".
         */
        public String toSimpleString()
        {
            StringBuilder sb = new StringBuilder();
            sb.append(uInt).append(": ").append( uChar);
            // Add the utf8 entry
            for (byte b : utf8 )
            {
                // Bytes print as signed decimals, so a byte of 0x80 or more shows as negative:
                // 0xC3 prints as -61.
                sb.append(" " ).append( b);
            }
            if ( asciiEquivalent != null )
            {
                sb.append( " ascii=" + asciiEquivalent);
            }
            if ( htmlEntityName != null )
            {
                sb.append( " html=" + htmlEntityName);
            }
            // loadForInt sets this for every entry, so this part always appears for loaded
            // entries.
            if( preferredHtmlEntityNumber != null )
            {
                sb.append( " html=" + preferredHtmlEntityNumber);
            }
            return sb.toString();
        }

        @Override
        public String toString()
        {
            return toSimpleString();
        }

        /**
         * Nine header cells, matching the nine td cells written by toHtmlTableRow. Keep the two in
         * step. The "Ascii" column holds the escape spelling uAscii, and "equiv" holds
         * asciiEquivalent.
         */
        public static String toHtmlTableHeader()
        {
            return "<thead><th>Int</th><th>HTML</th><th>Unicode</th><th>Windows-1252</th><th>Ascii</th><th>equiv</th><th>named</th><th>preferred</th>"
                    + "<th>entities</th></thead>";
        }

        public String toHtmlTableRow()
        {
            StringBuilder sb = new StringBuilder();
            sb.append( "<tr>");
            sb.append( "<td>").append( uInt ).append("</td>");
            // Written unescaped so that a browser renders the glyph. The "preferred" column below
            // escapes the same text so it shows literally.
            sb.append( "<td>").append( preferredHtmlEntityNumber ).append("</td>");
            sb.append( "<td>").append( uStr ).append("</td>");
            // 0 means this value is not a remapped Windows-1252 byte, so the cell stays empty.
            if (wIntMap == 0)
            {
                sb.append( "<td></td>");
            }
            else
            {
                sb.append("<td>").append( wIntMap).append("</td>");
            }
            if (uAscii == null)
            {
                sb.append( "<td></td>");
            }
            else
            {
                sb.append("<td>").append( uAscii).append("</td>");
            }
            if (asciiEquivalent == null)
            {
                sb.append( "<td></td>");
            }
            else
            {
                sb.append("<td>").append( asciiEquivalent).append("</td>");
            }
            if ( htmlEntityName == null )
            {
                sb.append( "<td></td>" );
            }
            else
            {
                // Escaping '&' shows the entity text itself rather than the character it names.
                sb.append("<td>").append( htmlEntityName.replaceAll("&", "&amp;") ).append("</td>");
            }
            // Must be non-null here, which holds for every entry made by loadForInt; a null value
            // throws.
            sb.append( "<td>").append( preferredHtmlEntityNumber.replaceAll("&", "&amp;")).append("</td>");
            sb.append( "<td>" );
            // A HashSet gives no fixed order, so the spellings appear in arbitrary order within
            // the cell.
            for(String s : htmlEntityNumbers)
            {
                sb.append( s.replaceAll("&", "&amp;")).append( "<br/>");
            }
            sb.append( "</td>");
            sb.append("</tr>" );
            return sb.toString();
        }
    }

    /**
     * Each row is {one-char string, ASCII replacement}, and a replacement may be several chars.
     * ArrayUtils.toMap keeps the last row for a repeated key, so the repeated rows near the end
     * (U+0132, U+0152, U+0160, U+0178, U+02DC and others) change nothing while their values match
     * the earlier ones. A replacement of "" makes convertToAscii drop the character without
     * inserting the replacement char, while convertUAsciiToAscii treats "" as no mapping and keeps
     * the character. convertToAscii never reaches the rows for "&", "<" and ">", because it copies
     * printable ASCII before any lookup.
     */
    private static String[][] UNICODE_TO_ASCII_CHARS = { {"\u00A0", " "},   // nbsp &nbsp;
                                                        {"\u00A1", "!"},   // inverted ! &iexcl;
                                                        {"\u00A2", "c"},   // cent &cent;
                                                        {"\u00A3", "L"},   // english pound &pound;
                                                        {"\u00A4", "$"},   // currency &curren;
                                                        {"\u00A5", "Y"},   // yen &yen;
                                                        {"\u00A8", "-"},   // umlaut/dieresis &uml;
                                                        {"\u00A9", "c"},   // copyright sign &copy;
                                                        {"\u00AB", "'"},   // left angle quotation mark &laquo;
                                                        {"\u00AC", "!"},   // not sign &not;
                                                        {"\u00AD", "-"},   // soft hyphen &shy;
                                                        {"\u00B1", "+/-"}, // plus-or-minus/plus-minus sign &plusmn;
                                                        {"\u00B7", "."},   // center dot &middot;
                                                        {"\u00B8", " "},   // cedilla &cedil;
                                                        {"\u00BB", "'"},   // right angle quotation mark &raquo;
                                                        {"\u00BF", "?"},   // inverted ? &iquest;
                                                        {"\u00C0", "A"},   // A grave &Agrave;
                                                        {"\u00C1", "A"},   // A acute &Aacute; 
                                                        {"\u00C2", "A"},   // A circumflex &Acirc;
                                                        {"\u00C3", "A"},   // A tilde &Atilde;
                                                        {"\u00C4", "A"},   // A umlaut &Auml; 
                                                        {"\u00C5", "A"},   // A ring (and angstrom?) &Aring;
                                                        {"\u00C6", "Ae"},   // AE (ash) &AElig;
                                                        {"\u00C7", "C"},   // C cedilla &Ccedil;
                                                        {"\u00C8", "E"},   // E grave &Egrave;
                                                        {"\u00C9", "E"},   // E acute &Eacute;
                                                        {"\u00CA", "E"},   // E circumflex &Ecirc;
                                                        {"\u00CB", "E"},   // E umlaut &Euml;
                                                        {"\u00CC", "I"},   // I grave &Igrave;
                                                        {"\u00CD", "I"},   // I acute &Iacute;
                                                        {"\u00CE", "I"},   // I circumflex &Icirc;
                                                        {"\u00CF", "I"},   // I umlaut &Iuml;
                                                        {"\u00D0", "E"},   // ETH (D stroke) &ETH;
                                                        {"\u00D1", "N"},   // N tilde &Ntilde;
                                                        {"\u00D2", "O"},   // O grave &Ograve;
                                                        {"\u00D3", "O"},   // O acute &Oacute; 
                                                        {"\u00D4", "O"},   // O circumflex &Ocirc; 
                                                        {"\u00D5", "O"},   // O tilde &Otilde;
                                                        {"\u00D6", "O"},   // O umlaut &Ouml; 
                                                        {"\u00D7", "x"},   // multiply &times;
                                                        {"\u00D8", "o"},   // O slash &Oslash;
                                                        {"\u00D9", "U"},   // U grave &Ugrave;
                                                        {"\u00DA", "U"},   // U acute &Uacute;
                                                        {"\u00DB", "U"},   // U circumflex &Ucirc;
                                                        {"\u00DC", "U"},   // U umlaut &Uuml;
                                                        {"\u00DD", "Y"},   // Y acute &Yacute;
                                                        {"\u00DE", "?"},   // THORN &THORN;
                                                        {"\u00DF", "s"},   // sharp s &szlig;
                                                        {"\u00E0", "a"},   // a grave &agrave;
                                                        {"\u00E1", "a"},   // a acute &aacute;
                                                        {"\u00E2", "a"},   // a circumflex &acirc;
                                                        {"\u00E3", "a"},   // a tilde &atilde;
                                                        {"\u00E4", "a"},   // a umlaut &auml;
                                                        {"\u00E5", "a"},   // a ring (and Angstrom) &aring;
                                                        {"\u00E6", "ae"},  // ae (ash) &aelig;
                                                        {"\u00E7", "c"},   // c cedilla &ccedil;
                                                        {"\u00E8", "e"},   // e grave &egrave;
                                                        {"\u00E9", "e"},   // e acute &eacute;
                                                        {"\u00EA", "e"},   // e circumflex &ecirc;
                                                        {"\u00EB", "e"},   // e umlaut &euml;
                                                        {"\u00EC", "i"},   // i grave &igrave;
                                                        {"\u00ED", "i"},   // i acute &iacute;
                                                        {"\u00EE", "i"},   // i circumflex &icirc;
                                                        {"\u00EF", "i"},   // i umlaut &iuml;
                                                        {"\u00F0", "eth"}, // eth &eth;
                                                        {"\u00F1", "n"},   // n tilde &ntilde;
                                                        {"\u00F2", "o"},   // o grave &ograve;
                                                        {"\u00F3", "o"},   // o acute &oacute;
                                                        {"\u00F4", "o"},   // o circumflex &ocirc; 
                                                        {"\u00F5", "o"},   // o tilde &otilde;
                                                        {"\u00F6", "o"},   // o umlaut &ouml; 
                                                        {"\u00F7", "/"},   // divide (or division sign) &divide;
                                                        {"\u00F8", "o"},   // o slash &oslash;  
                                                        {"\u00F9", "u"},   // u grave &ugrave;
                                                        {"\u00FA", "u"},   // u acute &uacute;
                                                        {"\u00FB", "u"},   // u circumflex &ucirc; 
                                                        {"\u00FC", "u"},   // u umlaut &uuml;
                                                        {"\u00FD", "y"},   // y acute &yacute;
                                                        {"\u00FF", "y"},   // y umlaut &yuml;
                                                        {"\u0100", "A"},   // A macron or overbar &#256;
                                                        {"\u0101", "a"},   // a macron &#257;
                                                        {"\u0102", "A"},   // A breve &#258;
                                                        {"\u0103", "a"},   // a breve &#259;
                                                        {"\u0104", "A"},   // (nasal-) A ogonek &#260;
                                                        {"\u0105", "a"},   // (nasal-) a ogonek &#261;
                                                        {"\u0106", "C"},   // C acute &#262;
                                                        {"\u0107", "c"},   // c acute &#263;
                                                        {"\u0108", "C"},   // C circumflex &#264;
                                                        {"\u0109", "c"},   // c circumflex &#265;  
                                                        {"\u010A", "C"},   // C dot &#266;
                                                        {"\u010B", "c"},   // c dot &#267;
                                                        {"\u010C", "C"},   // C caron &#268;
                                                        {"\u010D", "c"},   // c caron &#269;
                                                        {"\u010E", "D"},   // D caron &#270;
                                                        {"\u010F", "d"},   // d caron &#271;
                                                        {"\u0110", "D"},   // D stroke &#272;
                                                        {"\u0111", "d"},   // d stroke &#273;
                                                        {"\u0112", "E"},   // E macron &#274;
                                                        {"\u0113", "e"},   // e macron &#275;
                                                        {"\u0114", "E"},   // E breve &#276;
                                                        {"\u0115", "e"},   // e breve &#277;
                                                        {"\u0116", "E"},   // E dot &#278;
                                                        {"\u0117", "e"},   // e dot &#279;
                                                        {"\u0118", "E"},   // (nasal-) E ogonek &#280;
                                                        {"\u0119", "e"},   // (nasal-) e ogonek &#281;
                                                        {"\u011A", "E"},   // E caron &#282;
                                                        {"\u011B", "e"},   // e caron &#283;
                                                        {"\u011C", "G"},   // G circumflex &#284;
                                                        {"\u011D", "g"},   // g circumflex &#285;
                                                        {"\u011E", "G"},   // G breve &#286;
                                                        {"\u011F", "g"},   // g breve &#287;
                                                        {"\u0120", "G"},   // G dot &#288;
                                                        {"\u0121", "g"},   // g dot &#289;
                                                        {"\u0122", "G"},   // G cedilla &#290;
                                                        {"\u0123", "g"},   // g cedilla &#291;
                                                        {"\u0124", "H"},   // H circumflex &#292;
                                                        {"\u0125", "h"},   // h circumflex &#293;
                                                        {"\u0126", "H"},   // H stroke &#294;
                                                        {"\u0127", "h"},   // h stroke &#295;
                                                        {"\u0128", "I"},   // I tilde &#296;
                                                        {"\u0129", "i"},   // i tilde &#297;
                                                        {"\u012A", "I"},   // I macron &#298;
                                                        {"\u012B", "i"},   // i macron &#299;
                                                        {"\u012C", "I"},   // I breve &#300;
                                                        {"\u012D", "i"},   // i breve &#301;
                                                        {"\u012E", "I"},   // (nasal-) I ogonek &#302;
                                                        {"\u012F", "i"},   // (nasal-) i ogonek &#303;
                                                        {"\u0130", "I"},   // I dot &#304;
                                                        {"\u0131", "i"},   // dotless i &#305;
                                                        {"\u0132", "IJ"},  // IJ ligature &#306;
                                                        {"\u0133", "ij"},  // ij ligature &#307;
                                                        {"\u0134", "J"},   // J circumflex &#308;
                                                        {"\u0135", "j"},   // j circumflex &#309;
                                                        {"\u0136", "K"},   // K cedilla &#310;
                                                        {"\u0137", "k"},   // k cedilla &#311;
                                                        {"\u0138", "k"},   // kra, Greenlandic kra &#312; (principal)
                                                        {"\u0139", "L"},   // L acute &#313;
                                                        {"\u013A", "l"},   // l acute &#314;
                                                        {"\u013B", "L"},   // L cedilla &#315;
                                                        {"\u013C", "l"},   // l cedilla &#316;
                                                        {"\u013D", "L"},   // L caron &#317;
                                                        {"\u013E", "l"},   // l caron &#318;
                                                        {"\u013F", "L"},   // L middle dot &#319;
                                                        {"\u0140", "l"},   // l middle dot &#320;
                                                        {"\u0141", "L"},   // L stroke &#321;
                                                        {"\u0142", "l"},   // l stroke &#322;
                                                        {"\u0143", "N"},   // N acute &#323;
                                                        {"\u0144", "n"},   // n acute &#324;
                                                        {"\u0145", "N"},   // N cedilla &#325;
                                                        {"\u0146", "n"},   // n cedilla &#326;
                                                        {"\u0147", "N"},   // N caron &#327;
                                                        {"\u0148", "n"},   // n caron &#328;
                                                        {"\u0149", "n"},   // small/deep/long/Lapland n &#329;
                                                        {"\u014A", "N"},   // U+014A N eng (capital) &#330;
                                                        {"\u014B", "n"},   // U+014B n eng (small) &#331;
                                                        {"\u014C", "O"},   // O macron &#332;
                                                        {"\u014D", "o"},   // o macron &#333;
                                                        {"\u014E", "O"},   // O breve &#334;
                                                        {"\u014F", "o"},   // o breve &#335;
                                                        {"\u0150", "O"},   // O double acute &#336;
                                                        {"\u0151", "o"},   // o double acute &#337;
                                                        {"\u0152", "OE"},  // OE ligature (capital) &#338;
                                                        {"\u0153", "oe"},  // oe ligature (small) &#339;
                                                        {"\u0154", "R"},   // R acute &#340;
                                                        {"\u0155", "r"},   // r acute &#341;
                                                        {"\u0156", "R"},   // R cedilla &#342;
                                                        {"\u0157", "r"},   // r cedilla &#343;
                                                        {"\u0158", "R"},   // R caron &#344;
                                                        {"\u0159", "r"},   // r caron &#345;
                                                        {"\u015A", "S"},   // S acute &#346;
                                                        {"\u015B", "s"},   // s acute &#347;
                                                        {"\u015C", "S"},   // S circumflex &#348;
                                                        {"\u015D", "s"},   // s circumflex &#349;
                                                        {"\u015E", "S"},   // S cedilla &#350;
                                                        {"\u015F", "s"},   // s cedilla &#351;
                                                        {"\u0160", "S"},   // S caron &Scaron;
                                                        {"\u0161", "s"},   // s caron &scaron;
                                                        {"\u0162", "T"},   // T cedilla &#354;
                                                        {"\u0163", "t"},   // t cedilla &#355;
                                                        {"\u0164", "T"},   // T caron &#356;
                                                        {"\u0165", "t"},   // t caron &#357;
                                                        {"\u0166", "T"},   // T stroke &#358;
                                                        {"\u0167", "t"},   // t stroke &#359;
                                                        {"\u0168", "U"},   // U tilde &#360;
                                                        {"\u0169", "u"},   // u tilde &#361;
                                                        {"\u016A", "U"},   // U macron &#362;
                                                        {"\u016B", "u"},   // u macron &#363;
                                                        {"\u016C", "U"},   // U breve &#364;
                                                        {"\u016D", "u"},   // u breve &#365;
                                                        {"\u016E", "U"},   // U ring above &#366;
                                                        {"\u016F", "u"},   // u ring above &#367;
                                                        {"\u0170", "U"},   // U double acute &#368;
                                                        {"\u0171", "u"},   // u double acute &#369;
                                                        {"\u0172", "U"},   // (nasal-) U ogonek &#370;
                                                        {"\u0173", "u"},   // (nasal-) u ogonek &#371;
                                                        {"\u0174", "W"},   // W circumflex &#372;
                                                        {"\u0175", "w"},   // w circumflex &#373;
                                                        {"\u0176", "Y"},   // Y circumflex &#374;
                                                        {"\u0177", "y"},   // y circumflex &#375;
                                                        {"\u0178", "Y"},   // Y umlaut &Yuml;
                                                        {"\u0179", "Z"},   // Z acute &#377;
                                                        {"\u017A", "z"},   // z acute &#378;
                                                        {"\u017B", "Z"},   // Z dot &#379;
                                                        {"\u017C", "z"},   // z dot &#380;
                                                        {"\u017D", "Z"},   // Z caron &#381;
                                                        {"\u017E", "z"},   // z caron &#382;
                                                        {"\u017F", "f"},   // U+017F s long &#383;
                                                        {"\u0192", "f"},   // function/florin &fnof;
                                                        {"\u02DA", "o"},	// superscript o &#730;
                                                        {"\u02DB", ""},     // ogonek -- ignore
                                                        {"\u02DC", "~"},    // Small Tilde &tilde;
                                                        {"\u02DD", "\""},	// double acute accent &dblac;
                                                        {"\u0391", "a"},   // Alpha &Alpha;
                                                        {"\u0392", "b"},   // Beta &Beta;
                                                        {"\u0393", "y"},   // Gamma &Gamma;
                                                        {"\u0394", "d"},   // Delta &Delta;
                                                        {"\u0395", "e"},   // Epsilon &Epsilon;
                                                        {"\u0396", "z"},   // Zeta &Zeta;
                                                        {"\u0397", "e"},   // Eta &Eta;
                                                        {"\u0398", "t"},   // Theta &Theta;
                                                        {"\u0399", "i"},   // Iota &Iota;
                                                        {"\u039A", "k"},   // Kappa &Kappa;
                                                        {"\u039B", "l"},   // Lambda &Lambda;
                                                        {"\u039C", "m"},   // Mu &Mu;
                                                        {"\u039D", "n"},   // Nu &Nu;
                                                        {"\u039E", "x"},   // Xi &Xi;
                                                        {"\u039F", "o"},   // Omicron &Omicron;
                                                        {"\u03A0", "p"},   // Pi &Pi;
                                                        {"\u03A1", "r"},   // Rho &Rho;
                                                        {"\u03A3", "s"},   // Sigma &Sigma;
                                                        {"\u03A4", "t"},   // Tau &Tau;
                                                        {"\u03A5", "e"},   // Upsilon &Upsilon;
                                                        {"\u03A6", "f"},   // Phi &Phi;
                                                        {"\u03A7", "h"},   // Chi &Chi;
                                                        {"\u03A8", "p"},   // Psi &Psi;
                                                        {"\u03A9", "o"},   // Omega &Omega;
                                                        {"\u03B1", "a"},   // alpha &alpha;
                                                        {"\u03B2", "b"},   // beta &beta;
                                                        {"\u03B3", "y"},   // gamma &gamma;
                                                        {"\u03B4", "d"},   // delta &delta;
                                                        {"\u03B5", "e"},   // epsilon &epsilon;
                                                        {"\u03B6", "z"},   // zeta &zeta;
                                                        {"\u03B7", "e"},   // eta &eta;
                                                        {"\u03B8", "t"},   // theta &theta;
                                                        {"\u03B9", "i"},   // iota &iota;
                                                        {"\u03BA", "k"},   // kappa &kappa;
                                                        {"\u03BB", "l"},   // lambda &lambda;
                                                        {"\u03BC", "m"},   // mu &mu;
                                                        {"\u03BD", "n"},   // nu &nu;
                                                        {"\u03BE", "x"},   // xi &xi;
                                                        {"\u03BF", "o"},   // omicron &omicron;
                                                        {"\u03C0", "p"},   // pi &pi;
                                                        {"\u03C1", "r"},   // rho &rho;
                                                        {"\u03C4", "t"},   // tau &tau;
                                                        {"\u03C5", "u"},   // upsilon &upsilon;
                                                        {"\u03C9", "o"},   // omega &omega;
                                                        {"\u03D1", "t"},   // theta symbol &thetasym;
                                                        {"\u2008", " "},   // punctuation space &puncsp;
                                                        {"\u2011", "-"},   // nb hypen &#x2011;
                                                        {"\u2022", "o"},   // bullet &bull;
                                                        {"\u2026", "..."}, // horiz ellipsis (not gte) &hellip;
                                                        {"\u2030", "%m"},  // per mille sign &permil;
                                                        {"\u2032", "\'"},   // minutes/feet &prime;
                                                        {"\u2033", "\'\'"}, // seconds/inches &Prime;
                                                        {"\u203E", " "},   // overline/APL overbar/OverBar &oline;
                                                        {"\u2044", "/"},   // fraction slash &frasl;
                                                        {"\u2081", "1"},   // subscript 1 &sub1;
                                                        {"\u2082", "2"},   // subscript 2 &sub2;
                                                        {"\u2083", "3"},   // subscript 3 &sub3;
                                                        {"\u2084", "4"},   // subscript 4 &sub4;
                                                        {"\u2085", "5"},   // subscript 5 &sub5;
                                                        {"\u2086", "6"},   // subscript 6 &sub6;
                                                        {"\u2087", "7"},   // subscript 7 &sub7;
                                                        {"\u2088", "8"},   // subscript 8 &sub8;
                                                        {"\u2089", "9"},   // subscript 9 &sub9;
                                                        {"\u208A", "+"},   // subscript plus &sub+;
                                                        {"\u208B", "-"},   // subscript minus/superscript minus &sub-;
                                                        {"\u208C", "="},   // subscript equal &sub=;
                                                        {"\u208D", "("},   // subscript left paran &sub(;
                                                        {"\u208E", ")"},   // subscript right paran &sub);
                                                        {"\u2118", "P"},   // script P &weierp;
                                                        {"\u2111", "I"},   // black-letter I &image;
                                                        {"\u211C", "R"},   // black-letter R &real;
                                                        {"\u2122", "(TM)"},// TM &trade;
                                                        {"\u2190", "<-"},   // left arrow &larr;
                                                        {"\u2191", "^"},   // up arrow &uarr;
                                                        {"\u2192", "->"},   // right arrow &rarr;
                                                        {"\u2193", "v"},   // down arrow &darr;
                                                        {"\u2194", "<->"},   // left-right arrow &harr;
                                                        {"\u21B5", "v"},   // hoved down arrow &crarr;
                                                        {"\u21D0", "<<-"},   // leftwards doubled arrow &lArr;
                                                        {"\u21D1", "^"},   // upwards doubled arrow &uArr;
                                                        {"\u21D2", "->>"},   // rightwards doubled arrow &rArr;
                                                        {"\u21D3", "v"},   // downwards doubled arrow &dArr;
                                                        {"\u21D4", "<<->>"}, // left right doubled arrow &hArr;
                                                        {"\u2212", "-"},   // minus sign &minus;
                                                        {"\u2215", "/"},   // division slash &#8725;
                                                        {"\u2216", "\\"},   // planar/set minus/like reverse soln &setmn;
                                                        {"\u2217", "*"},   // asterisk operator &lowast;
                                                        {"\u223C", "~"},   // tilde op/varies w/sim/approx tilde &sim;
                                                        {"\u2260", "!="},   // not equal &ne;
                                                        {"\u2261", "="},   // triple bar &equiv;
                                                        {"\u2264", "<="},   // less-than/equals &le;
                                                        {"\u2265", ">="},   // greater-than/equals &ge;
                                                        {"\u2295", "+"},   // circled plus &oplus;
                                                        {"\u2297", "*"},   // c-ed times &otimes;
                                                        {"\u22C5", "."},   // dot operator &sdot;
                                                        {"\u2329", "<"},   // lt bracket &lang;
                                                        {"\u232A", ">"},   // rt bracket &rang;
                                                        {"&", "&"},   // &amp;
                                                        {"<", "<"},   // &lt;
                                                        {">", ">"},   // &gt;
                                                        {"\u0132", "IJ"},      // capital ij ligature &IJlig;
                                                        {"\u0133", "ij"},      // lowercase ij ligature &ijlig;
                                                        {"\u0152", "OE"},      // latin capital -oe (oe) ligature: &OElig;
                                                        {"\u0153", "oe"},	    // latin small -oe (oe) ligature: &oelig;
                                                        {"\u0160", "S"},    // latin capital letter -s (caron) &Scaron;
                                                        {"\u0161", "s"},    // latin small letter -s (caron) &scaron;
                                                        {"\u0178", "Y"},    // latin capital letter -y (diaeresis) &Yuml;
                                                        {"\u02DC", "~"},    // Small Tilde &tilde;
                                                        {"\u2002", " "},    // en space &ensp;
                                                        {"\u2003", " "},    // em space &emsp;
                                                        {"\u2009", " "},    // thin space &thinsp;
                                                        {"\u200A", ""},     // Hair space, nothing for ascii
                                                        {"\u200B", ""},     // zero width space, nothing for ascii
                                                        {"\u200C", " "},    // zero width non-joiner &zwnj;
                                                        {"\u200D", " "},    // zero width joiner &zwj;
                                                        {"\u200E", " "},    // left-to-right mark &lrm;
                                                        {"\u200F", " "},    // right-to-left mark &rlm;
                                                        {"\u2013", "-"},    // en dash &ndash;
                                                        {"\u2014", "-"},    // em dash &mdash;
                                                        {"\u2018", "'"},    // left single quotation mark &lsquo;
                                                        {"\u2019", "'"},    // right single quotation mark &rsquo;
                                                        {"\u201A", "'"},    // single low-9 quotation mark &sbquo;
                                                        {"\u201C", "\""},    // left double quotation mark &ldquo;
                                                        {"\u201D", "\""},    // right double quotation mark &rdquo;
                                                        {"\u201E", "'"},    // double low-9 quotation mark &bdquo;
                                                        {"\u2039", "'"},    // single left-pointing angl quote mark &lsaquo;
                                                        {"\u203A", "'"},    // single right-pointing angle quote mark &rsaquo;
                                                        {"\u20AC", "E"},    // euro sign &euro;
                                                        {"\u2153", "1/3"},  // vulgar fraction 1/3
                                                        {"\u2154", "2/3"},
                                                        {"\u2155", "1/5"},
                                                        {"\u2156", "2/5"},
                                                        {"\u2157", "3/5"},
                                                        {"\u2158", "4/5"},
                                                        {"\u2159", "1/6"},
                                                        {"\u215A", "5/6"},
                                                        {"\u215B", "1/8"},
                                                        {"\u215C", "3/8"},
                                                        {"\u215D", "5/8"},
                                                        {"\u215E", "7/8"},
                                                        {"\u25E6", "o"},    // white bullet
                                                        {"\u2613", "x"},    // St. Andrews Cross
                                                        {"\uFB00", "ff"},   // small ligatures ff, fi, fl, ffi, ffl, long ft, st
                                                        {"\uFB01", "fi"},
                                                        {"\uFB02", "fl"},
                                                        {"\uFB03", "ffi"},
                                                        {"\uFB04", "ffl"},
                                                        {"\uFB05", "ft"},
                                                        {"\uFB06", "st"} };

    /**
     * Keys are Windows-1252 byte values from 0x80 to 0x9F, and values are the Unicode code point
     * that byte stands for in that encoding. Bytes 0x81, 0x8D, 0x8F, 0x90 and 0x9D have no row.
     * convertWindowsToUnicode passes them through as the control character of the same value, just
     * as it passes every byte outside this table as the code point of the same value.
     */
    private static Integer[][] WINDOWS_TO_UNICODE_INTS = { {0x0080, 0x20AC},	// euro
                                                          {0x0082, 0x201A},	// low single quote
                                                          {0x0083,0x0192},	// f function
                                                          {0x0084,0x201E},	// low double quotes
                                                          {0x0085,0x2026},	// horiz ellipsis
                                                          {0x0086,0x2020},	// dagger
                                                          {0x0087,0x2021},	// double-dagger
                                                          {0x0088,0x02C6},	// circumflex
                                                          {0x0089,0x2030},	// permille
                                                          {0x008A,0x0160},	// S caron
                                                          {0x008B,0x2039},	// single left-pointing angle quote
                                                          {0x008C,0x0152},	// OE joined
                                                          {0x008E,0x017D},	// Z caron
                                                          {0x0091,0x2018},	// left single quote
                                                          {0x0092,0x2019},	// right single quote
                                                          {0x0093,0x201C},	// left double quote
                                                          {0x0094,0x201D},	// right double quote
                                                          {0x0095,0x2022},	// bullet
                                                          {0x0096,0x2013},	// en dash
                                                          {0x0097,0x2014},	// em dash
                                                          {0x0098,0x02DC},	// small tilde
                                                          {0x0099,0x2122},	// TM sign
                                                          {0x009A,0x0161},	// little s caron
                                                          {0x009B,0x203A},	// single right-pointing angle quote
                                                          {0x009C,0x0153},	// oe joined
                                                          {0x009E,0x017E},	// little z caron
                                                          {0x009F,0x0178}		// Y diaeresis
    };

    // Named HTML entities and their decimal numeric equivalents
    private static String[][] HTML_TO_NUMERIC_ENTITY_CHARS = { {"&Aacute;","&#193;"}, // capital A (acute accent)
                                                              {"&aacute;","&#225;"}, // small a (acute accent)
                                                              {"&Acirc;","&#194;"}, // capital A (circumflex accent)
                                                              {"&acirc;","&#226;"}, // small a (circumflex accent)
                                                              {"&acute;","&#180;"}, // acute accent
                                                              {"&AElig;","&#198;"}, // capital AE diphthong
                                                              {"&aelig;","&#230;"}, // small ae diphthong
                                                              {"&Agrave;","&#192;"}, // capital A (grave accent)
                                                              {"&agrave;","&#224;"}, // small a (grave accent)
                                                              {"&alefsym;","&#8501;"}, // alef symbol
                                                              {"&Alpha;","&#913;"}, // Greek capital alpha
                                                              {"&alpha;","&#945;"}, // Greek small alpha
                                                              {"&amp;","&#38;"}, // ampersand
                                                              {"&and;","&#8743;"}, // logical and
                                                              {"&ang;","&#8736;"}, // angle
                                                              {"&apos;","&#39;"}, // apostrophe
                                                              {"&Aring;","&#197;"}, // capital A (with circle above)
                                                              {"&aring;","&#229;"}, // small a (with circle above)
                                                              {"&asymp;","&#8776;"}, // asymptotically equal to
                                                              {"&Atilde;","&#195;"}, // capital A (with tilde above)
                                                              {"&atilde;","&#227;"}, // small a (with tilde above)
                                                              {"&Auml;","&#196;"}, // capital A (dieresis)
                                                              {"&auml;","&#228;"}, // small a (dieresis)
                                                              {"&bdquo;","&#8222;"}, // double low-9 quotation mark 
                                                              {"&Beta;","&#914;"}, // Greek capital beta
                                                              {"&beta;","&#946;"}, // Greek small beta 
                                                              {"&brvbar;","&#166;"}, // broken vertical bar
                                                              {"&bull;","&#8226;"}, // bullet
                                                              {"&cap;","&#8745;"}, // intersection
                                                              {"&Ccedil;","&#199;"}, // capital C (cedilla)
                                                              {"&ccedil;","&#231;"}, // small c (cedilla)
                                                              {"&cedil;","&#184;"}, // cedilla
                                                              {"&cent;","&#162;"}, // cent sign
                                                              {"&Chi;","&#935;"}, // Greek capital chi 
                                                              {"&chi;","&#967;"}, // Greek small chi
                                                              {"&circ;","&#710;"}, // modifier letter circumflex accent
                                                              {"&clubs;","&#9827;"}, // black club suit (clubsuit)
                                                              {"&cong;","&#8773;"}, // congruent to
                                                              {"&copy;","&#169;"}, // copyright sign
                                                              {"&crarr;","&#8629;"}, // downward arrow with corner leftward
                                                              {"&cup;","&#8746;"}, // union
                                                              {"&curren;","&#164;"}, // currency sign
                                                              {"&dagger;","&#8224;"}, // dagger 
                                                              {"&Dagger;","&#8225;"}, // double dagger
                                                              {"&darr;","&#8595;"}, // downward arrow
                                                              {"&dArr;","&#8659;"}, // downward double arrow
                                                              {"&deg;","&#176;"}, // degree sign
                                                              {"&Delta;","&#916;"}, // Greek capital delta
                                                              {"&delta;","&#948;"}, // Greek small delta
                                                              {"&diams;","&#9830;"}, // black diamond suit 
                                                              {"&divide;","&#247;"}, // division sign
                                                              {"&Eacute;","&#201;"}, // capital E (acute accent)
                                                              {"&eacute;","&#233;"}, // small e (acute accent)
                                                              {"&Ecirc;","&#202;"}, // capital E (circumflex accent)
                                                              {"&ecirc;","&#234;"}, // small e (circumflex accent)
                                                              {"&Egrave;","&#200;"}, // capital E (grave accent)
                                                              {"&egrave;","&#232;"}, // small e (grave accent)
                                                              {"&empty;","&#8709;"}, // empty set
                                                              {"&emsp;","&#8195;"}, // em space
                                                              {"&ensp;","&#8194;"}, // en space
                                                              {"&Epsilon;","&#917;"}, // Greek capital epsilon
                                                              {"&epsilon;","&#949;"}, // Greek small epsilon
                                                              {"&equiv;","&#8801;"}, // identical to
                                                              {"&Eta;","&#919;"}, // Greek capital eta
                                                              {"&eta;","&#951;"}, // Greek small eta
                                                              {"&ETH;","&#208;"}, // capital eth, Icelandic
                                                              {"&eth;","&#240;"}, // small eth, Icelandic
                                                              {"&Euml;","&#203;"}, // capital E (dieresis)
                                                              {"&euml;","&#235;"}, // small e (dieresis)
                                                              {"&euro;","&#8364;"}, // euro sign
                                                              {"&exist;","&#8707;"}, // there exists
                                                              {"&fnof;","&#402;"}, // Latin small f with hook
                                                              {"&forall;","&#8704;"}, // for all
                                                              {"&frac12;","&#189;"}, // vulgar fraction one half
                                                              {"&frac14;","&#188;"}, // =vulgar fraction one quarter 
                                                              {"&frac34;","&#190;"}, // vulgar fraction three quarters
                                                              {"&frasl;","&#8260;"}, // fraction slash
                                                              {"&Gamma;","&#915;"}, // Greek capital gamma
                                                              {"&gamma;","&#947;"}, // Greek small gamma
                                                              {"&ge;","&#8805;"}, // greater-than or equal to
                                                              {"&gt;","&#62;"}, // greater than
                                                              {"&harr;","&#8596;"}, // left right arrow
                                                              {"&hArr;","&#8660;"}, // left right double arrow
                                                              {"&hearts;","&#9829;"}, // black heart suit (valentine)
                                                              {"&hellip;","&#8230;"}, // horizontal ellipsis 
                                                              {"&Iacute;","&#205;"}, // capital I (acute accent)
                                                              {"&iacute;","&#237;"}, // small i (acute accent)
                                                              {"&Icirc;","&#206;"}, // capital I (circumflex accent)
                                                              {"&icirc;","&#238;"}, // small i (circumflex accent)
                                                              {"&iexcl;","&#161;"}, // inverted exclamation mark
                                                              {"&Igrave;","&#204;"}, // capital I (grave accent)
                                                              {"&igrave;","&#236;"}, // small i (grave accent)
                                                              {"&image;","&#8465;"}, // blackletter capital I (imaginary part)
                                                              {"&infin;","&#8734;"}, // infinity
                                                              {"&int;","&#8747;"}, // integral
                                                              {"&Iota;","&#921;"}, // Greek capital iota
                                                              {"&iota;","&#953;"}, // Greek small iota
                                                              {"&iquest;","&#191;"}, // inverted question mark
                                                              {"&isin;","&#8712;"}, // element of
                                                              {"&Iuml;","&#207;"}, // capital I (dieresis)
                                                              {"&iuml;","&#239;"}, // small i (dieresis)
                                                              {"&Kappa;","&#922;"}, // Greek capital kappa
                                                              {"&kappa;","&#954;"}, // Greek small kappa
                                                              {"&Lambda;","&#923;"}, // Greek capital lambda
                                                              {"&lambda;","&#955;"}, // Greek small lambda
                                                              {"&lang;","&#9001;"}, // left-pointing angle bracket
                                                              {"&laquo;","&#171;"}, // angle quotation mark (left)
                                                              {"&larr;","&#8592;"}, // leftward arrow
                                                              {"&lArr;","&#8656;"}, // leftward double arrow
                                                              {"&lceil;","&#8968;"}, // left ceiling
                                                              {"&ldquo;","&#8220;"}, // double quotation mark (left)
                                                              {"&le;","&#8804;"}, // less-than or equal to
                                                              {"&lfloor;","&#8970;"}, // left floor
                                                              {"&lowast;","&#8727;"}, // asterisk operator
                                                              {"&loz;","&#9674;"}, // lozenge
                                                              {"&lrm;","&#8206;"}, // left-to-right mark
                                                              {"&lsaquo;","&#8249;"}, // single angle quotation mark (left)
                                                              {"&lsquo;","&#8216;"}, // single quotation mark (left)
                                                              {"&lt;","&#60;"}, // less than
                                                              {"&macr;","&#175;"}, // macron
                                                              {"&mdash;","&#8212;"}, // em dash
                                                              {"&micro;","&#181;"}, // micro
                                                              {"&middot;","&#183;"}, // middle dot
                                                              {"&minus;","&#8722;"}, // minus sign
                                                              {"&Mu;","&#924;"}, // Greek capital mu
                                                              {"&mu;","&#956;"}, // Greek small mu
                                                              {"&nabla;","&#8711;"}, // nabla 
                                                              {"&nbsp;","&#160;"}, // no-break space|non-breaking space
                                                              {"&ndash;","&#8211;"}, // en dash
                                                              {"&ne;","&#8800;"}, // is not equal to
                                                              {"&ni;","&#8715;"}, // contains as member
                                                              {"&not;","&#172;"}, // not sign
                                                              {"&notin;","&#8713;"}, // not an element of
                                                              {"&nsub;","&#8836;"}, // not a subset of
                                                              {"&Ntilde;","&#209;"}, // capital N (tilde)
                                                              {"&ntilde;","&#241;"}, // small n (tilde)
                                                              {"&Nu;","&#925;"}, // Greek capital nu 
                                                              {"&nu;","&#957;"}, // Greek small nu
                                                              {"&Oacute;","&#211;"}, // capital O (acute accent)
                                                              {"&oacute;","&#243;"}, // small o (acute accent)
                                                              {"&Ocirc;","&#212;"}, // capital O (circumflex accent)
                                                              {"&ocirc;","&#244;"}, // small o (circumflex accent)
                                                              {"&OElig;","&#338;"}, // Latin capital ligature OE
                                                              {"&oelig;","&#339;"}, // Latin small ligature oe
                                                              {"&Ograve;","&#210;"}, // capital O (grave accent)
                                                              {"&ograve;","&#242;"}, // small o (grave accent)
                                                              {"&oline;","&#8254;"}, // overline (=spacing overscore)
                                                              {"&Omega;","&#937;"}, // Greek capital omega
                                                              {"&omega;","&#969;"}, // Greek small omega
                                                              {"&Omicron;","&#927;"}, // Greek capital omicron
                                                              {"&omicron;","&#959;"}, // Greek small omicron 
                                                              {"&oplus;","&#8853;"}, // circled plus
                                                              {"&or;","&#8744;"}, // logical or
                                                              {"&ordf;","&#170;"}, // feminine ordinal indicator
                                                              {"&ordm;","&#186;"}, // masculine ordinal indicator
                                                              {"&Oslash;","&#216;"}, // capital O (slash)
                                                              {"&oslash;","&#248;"}, // small o (slash)
                                                              {"&Otilde;","&#213;"}, // capital O (tilde)
                                                              {"&otilde;","&#245;"}, // small o (tilde)
                                                              {"&otimes;","&#8855;"}, // circled times
                                                              {"&Ouml;","&#214;"}, // capital O (dieresis)
                                                              {"&ouml;","&#246;"}, // small o (dieresis)
                                                              {"&para;","&#182;"}, // pilcrow (paragraph sign)
                                                              {"&part;","&#8706;"}, // partial differential
                                                              {"&permil;","&#8240;"}, // per mille sign
                                                              {"&perp;","&#8869;"}, // up tack
                                                              {"&Phi;","&#934;"}, // Greek capital phi
                                                              {"&phi;","&#966;"}, // Greek small phi
                                                              {"&Pi;","&#928;"}, // Greek capital pi
                                                              {"&pi;","&#960;"}, // Greek small pi
                                                              {"&piv;","&#982;"}, // Greek pi symbol
                                                              {"&plusmn;","&#177;"}, // plus-or-minus sign
                                                              {"&pound;","&#163;"}, // pound sign
                                                              {"&prime;","&#8242;"}, // prime (minutes)
                                                              {"&Prime;","&#8243;"}, // double prime (seconds)
                                                              {"&prod;","&#8719;"}, // n-ary product
                                                              {"&prop;","&#8733;"}, // proportional to
                                                              {"&Psi;","&#936;"}, // Greek capital psi
                                                              {"&psi;","&#968;"}, // Greek small psi
                                                              {"&quot;","&#34;"}, // quotation mark
                                                              {"&radic;","&#8730;"}, // square root
                                                              {"&rang;","&#9002;"}, // right-pointing angle bracket
                                                              {"&raquo;","&#187;"}, // angle quotation mark (right)
                                                              {"&rarr;","&#8594;"}, // rightward arrow
                                                              {"&rArr;","&#8658;"}, // rightward double arrow
                                                              {"&rceil;","&#8969;"}, // right ceiling
                                                              {"&rdquo;","&#8221;"}, // double quotation mark (right)
                                                              {"&real;","&#8476;"}, // blackletter capital R (real part symbol)
                                                              {"&reg;","&#174;"}, // registered sign =registered trade mark sign
                                                              {"&rfloor;","&#8971;"}, // right floor
                                                              {"&Rho;","&#929;"}, // Greek capital rho
                                                              {"&rho;","&#961;"}, // Greek small rho
                                                              {"&rlm;","&#8207;"}, // right-to-left mark
                                                              {"&rsaquo;","&#8250;"}, // single angle quotation mark (right)
                                                              {"&rsquo;","&#8217;"}, // single quotation mark (right)
                                                              {"&sbquo;","&#8218;"}, // single low-9 quotation mark 
                                                              {"&Scaron;","&#352;"}, // latin capital letter S with caron
                                                              {"&scaron;","&#353;"}, // latin small letter S with caron
                                                              {"&sdot;","&#8901;"}, // dot operator
                                                              {"&sect;","&#167;"}, // section sign
                                                              {"&shy;","&#173;"}, // soft hyphen (discretionary hyphen)
                                                              {"&Sigma;","&#931;"}, // Greek capital sigma
                                                              {"&sigma;","&#963;"}, // Greek small sigma
                                                              {"&sigmaf;","&#962;"}, // Greek small letter final sigma
                                                              {"&sim;","&#8764;"}, // tilde operator|varies with|similar to 
                                                              {"&spades;","&#9824;"}, // black spade suit 
                                                              {"&sub;","&#8834;"}, // subset of
                                                              {"&sube;","&#8838;"}, // subset of or equal to
                                                              {"&sum;","&#8721;"}, // n-ary sumation
                                                              {"&sup1;","&#185;"}, // superscript one=superscript digit one
                                                              {"&sup2;","&#178;"}, // superscript two=superscript digit two=squared
                                                              {"&sup3;","&#179;"}, // superscript three=superscript digit three=cubed
                                                              {"&sup;","&#8835;"}, // superset of
                                                              {"&supe;","&#8839;"}, // superset of or equal to
                                                              {"&szlig;","&#223;"}, // small sharp s, German (sz ligature)
                                                              {"&Tau;","&#932;"}, // Greek capital tau
                                                              {"&tau;","&#964;"}, // Greek small tau
                                                              {"&there4;","&#8756;"}, // therefore
                                                              {"&Theta;","&#920;"}, // Greek capital theta
                                                              {"&theta;","&#952;"}, // Greek small theta
                                                              {"&thetasym;","&#977;"}, // Greek small theta symbol
                                                              {"&thinsp;","&#8201;"}, // thin space
                                                              {"&THORN;","&#222;"}, // capital THORN, Icelandic
                                                              {"&thorn;","&#254;"}, // small thorn, Icelandic
                                                              {"&tilde;","&#732;"}, // small tilde
                                                              {"&times;","&#215;"}, // multiplication sign
                                                              {"&trade;","&#8482;"}, // trade mark sign
                                                              {"&Uacute;","&#218;"}, // capital U (acute accent)
                                                              {"&uacute;","&#250;"}, // small u (acute accent)
                                                              {"&uarr;","&#8593;"}, // upward arrow
                                                              {"&uArr;","&#8657;"}, // upward double arrow
                                                              {"&Ucirc;","&#219;"}, // capital U (circumflex accent)
                                                              {"&ucirc;","&#251;"}, // small u (circumflex accent)
                                                              {"&Ugrave;","&#217;"}, // capital U (grave accent)
                                                              {"&ugrave;","&#249;"}, // small u (grave accent)
                                                              {"&uml;","&#168;"}, // diaeresis
                                                              {"&upsih;","&#978;"}, // Greek upsilon with hook symbol
                                                              {"&Upsilon;","&#933;"}, // Greek capital upsilon
                                                              {"&upsilon;","&#965;"}, // Greek small upsilon
                                                              {"&Uuml;","&#220;"}, // capital U (dieresis)
                                                              {"&uuml;","&#252;"}, // small u (dieresis)
                                                              {"&weierp;","&#8472;"}, // script capital P (power set, Weierstrass p)
                                                              {"&Xi;","&#926;"}, // Greek capital xi
                                                              {"&xi;","&#958;"}, // Greek small xi
                                                              {"&Yacute;","&#221;"}, // capital Y (acute accent)
                                                              {"&yacute;","&#253;"}, // small y (acute accent)
                                                              {"&yen;","&#165;"}, // yen sign
                                                              {"&yuml;","&#255;"}, // small y (dieresis)
                                                              {"&Yuml;","&#376;"}, // Latin capital letter Y (diaeresis)
                                                              {"&Zeta;","&#918;"}, // Greek capital zeta
                                                              {"&zeta;","&#950;"}, // Greek small zeta
                                                              {"&zwj;","&#8205;"}, // zero width joiner
                                                              {"&zwnj;","&#8204;"} // zero width non-joiner
                                                              
                                                            };

    /**
     * Written only by loadForInt during class initialization and only read afterwards. Class
     * initialization completes before any thread can call the methods here, so readers see the
     * filled maps.
     */
    private static Map<Character, UChar> CHAR_TO_UCHAR = new HashMap<Character, UChar>();
    private static Map<Integer, UChar> INT_TO_UCHAR = new HashMap<Integer, UChar>();
    /**
     * Case-sensitive keys such as "&Auml;" and "&auml;".
     */
    private static Map<String, UChar> HTML_NAMED_TO_UCHAR = new HashMap<String, UChar>();
    /**
     * Keys are the padded decimal and lowercase hex spellings from loadForInt.
     */
    private static Map<String, UChar> HTML_NUMBER_TO_UCHAR = new HashMap<String, UChar>();
    private static Map<String, UChar> UASCII_TO_UCHAR = new HashMap<String, UChar>();
    /**
     * Keyed by one-char string. It must be built before the static block, since loadForInt reads
     * it.
     */
    private static Map<String, String> _unicodeToAscii = new HashMap<String, String>((Map) ArrayUtils.toMap(UnicodeUtils.UNICODE_TO_ASCII_CHARS));
    /**
     * Filled at the start of the static block by inverting HTML_TO_NUMERIC_ENTITY_CHARS: the key
     * "&#169;" gives "&copy;". A number listed twice would keep the last name.
     */
    private static Map<String, String> _numericToHtml = new HashMap<String, String>();
    /**
     * Keyed by the unsigned byte value (0x80 to 0x9F). It is read only once, in the static block,
     * to set wIntMap.
     */
    private static Map<Integer, Integer> _windowsToUnicode = new HashMap<Integer, Integer>((Map) ArrayUtils.toMap(UnicodeUtils.WINDOWS_TO_UNICODE_INTS));
    /**
     * These patterns stay null until the end of the static block. loadForInt runs before that and
     * does not use them.
     */
    private static Pattern numericPattern = null;
    private static Pattern wordPattern = null;
    private static Pattern uAsciiPattern = null;

    /**
     * This block runs after every static field initializer above it, so the tables and maps it
     * uses already exist. The maps must stay declared above this block, or loadForInt would find
     * them still null. _numericToHtml is filled first because loadForInt reads it to set
     * htmlEntityName.
     */
    static
    {
        for (String[] sa : HTML_TO_NUMERIC_ENTITY_CHARS )
        {
            // Inverts each pair so that the numeric spelling becomes the key.
            _numericToHtml.put(sa[1], sa[0] );
        }

        // Cycle through the integers and load the collections
        for(int i=0; i < 10000; i++)
        {
        		// Only code points 0 to 9999 and 64200 to 65534 are loaded. Characters in between,
        		// including the surrogate range and most CJK text, have no entry: convertToHtml
        		// drops them after logging, and convertToAscii replaces them. Every key in
        		// UNICODE_TO_ASCII_CHARS (the highest is U+FB06, 64262) and every number in
        		// HTML_TO_NUMERIC_ENTITY_CHARS (the highest is 9830) falls inside these ranges.
        		loadForInt( i );
        }
        
        // Add the last bunch of unicode chars
        for(int i=64200; i < 65535; i++)
        {
        		// The bound is exclusive, so 65535 (U+FFFF) gets no entry. U+FEFF and U+FFFE,
        		// which stripBom removes, fall inside this range.
        		loadForInt( i );
        }

        // Sets wIntMap on the entry of each remapped Windows-1252 byte, e.g. entry 0x93 (147) gets
        // 0x201C (8220). This must run after the load loops, because they create the entries it
        // updates.
        for (Map.Entry<Integer,Integer> me : _windowsToUnicode.entrySet() )
        {
        	UChar u = INT_TO_UCHAR.get( me.getKey() );
        	// Null only if loadForInt skipped the byte's code point; 0x80 to 0x9F are inside the
        	// first loaded range.
        	if ( u == null )
        	{
        		logger.error( "Failed to find a UChar for " + me.getValue() );
        	}
        	else
        	{
        		u.wIntMap = me.getValue();
        	}
        }

    
        // Group 1 is the whole entity. The hex branch accepts any word characters (letters,
        // digits, underscore) up to the first ';' because of the lazy quantifier; spellings that
        // are not registered fail the lookup and stay unchanged. CASE_INSENSITIVE lets "&#X" match
        // as well as "&#x".
        numericPattern = Pattern.compile("((&#[\\d]+;)|(&#x[\\d\\w]+?;))", Pattern.CASE_INSENSITIVE);
        // Letters only, so entities containing digits, such as "&frac12;", "&sup2;" or "&there4;",
        // are never matched and stay as written.
        wordPattern = Pattern.compile("(&[a-zA-Z]+;)");
        // Matches a literal backslash, then 'u', then exactly four hex digits, written out as
        // plain text in the input. A longer hex run matches on its first four digits only.
        uAsciiPattern = Pattern.compile("\\\\u[0-9a-f]{4}", Pattern.CASE_INSENSITIVE);
    }
    
    /**
     * Builds the UChar for one code point and registers it in every lookup map. It returns null
     * and registers nothing when the code point does not fit in one char or cannot be encoded. It
     * is called only from the static block, which ignores the result.
     */
    private static UChar loadForInt(int i )
    {
		// For code points above 0xFFFF, Character.toChars returns two chars (a surrogate pair),
		// and the maps key on a single char, so such values are skipped. Every value passed from
		// the static block is below 0x10000 and yields exactly one char.
		char[] ca = Character.toChars( i ); 
		if ( ca == null || ca.length != 1 )
		{
			logger.warn( "Skipping (decimal) character " + i );
			return null;
		}

		char uChar = ca[0];
    
		StringBuilder sb = new StringBuilder();
		sb.append( uChar );
		String uStr = sb.toString();

		byte[] utf8 = null;
		try
		{
			// UTF-8 is a charset every Java platform must support, so the catch is not expected to
			// run. If it did run, the code point would get no entry anywhere.
			utf8 = uStr.getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException uee)
		{
			logger.error("UnsupportedException " + uee.getMessage(), uee );
			return null;
		}
		
		// Decimal form without padding, e.g. 233 gives "&#233;". This exact string is the key into
		// _numericToHtml, whose keys are written the same way.
		String preferredHtmlEntityNumber = "&#" + i + ";";
		// CharUtils.unicodeEscaped writes a backslash, 'u' and four lowercase hex digits; for
		// U+00E9 the text ends in "00e9".
		String uAscii = CharUtils.unicodeEscaped( uChar );
		// Looked up by the one-char string. It is null when the table has no row, and
		// convertToAscii then falls back to its replacement char.
		String asciiEquivalent = _unicodeToAscii.get( uStr );
		// Null for code points with no named entity in HTML_TO_NUMERIC_ENTITY_CHARS.
		String htmlEntityName = _numericToHtml.get( preferredHtmlEntityNumber );
		Set<String> htmlEntityNumbers = new HashSet<String>();
		for (int l=1; l <= 4; l++)
		{
			// Padding to widths 1 to 4 registers every spelling up to four digits, the one-digit
			// "&#9;" and "&#x9;" included. leftPad never truncates, so for 233 the decimal forms are
			// "&#233;" and "&#0233;" and the hex forms are "&#xe9;", "&#x0e9;" and "&#x00e9;"; the
			// HashSet drops the repeats. Padding to five or more digits is not added, so those
			// entities stay unmatched in convertNumericToUnicode.
			htmlEntityNumbers.add("&#" + StringUtils.leftPad( Integer.toString(i), l, "0") + ";" );
			// Integer.toHexString gives lowercase digits. That is why convertNumericToUnicode
			// lowercases each match before lookup.
			htmlEntityNumbers.add("&#x" + StringUtils.leftPad( Integer.toHexString(i), l, "0") + ";" );
		}

        UChar retVal = new UChar( i, uChar, uStr, uAscii, utf8, asciiEquivalent, htmlEntityName, preferredHtmlEntityNumber, htmlEntityNumbers );

        // CHAR_TO_UCHAR and INT_TO_UCHAR receive the same entry, under a char key and an int key.
        INT_TO_UCHAR.put( retVal.uInt, retVal );
        CHAR_TO_UCHAR.put( retVal.uChar, retVal );
        // Keyed on the exact lowercase escape spelling, so lookups must use that spelling.
        UASCII_TO_UCHAR.put( retVal.uAscii, retVal );
        // Unnamed entries are left out; otherwise a null key would collect whichever entry was
        // loaded last.
        if( retVal.htmlEntityName != null )
            HTML_NAMED_TO_UCHAR.put(retVal.htmlEntityName, retVal );
        
        // Every padded spelling maps back to this entry. The spellings of different code points
        // never collide, because their numeric values differ.
        for (String number : retVal.htmlEntityNumbers )
        {
        	HTML_NUMBER_TO_UCHAR.put( number, retVal );
        }
       
        return retVal;
    }
    
    /**
     * Java bytes are signed, so adding 256 maps -128..-1 to 128..255. For example, (byte) 0x93 is
     * -109 and becomes 147. All 256 results are in the loaded range.
     */
    public static UChar getEntryForByte( byte b )
    {
    	int i = b;
    	if ( i < 0 )
    	{
    		i += 256;
    	}
    	UChar retVal = INT_TO_UCHAR.get( i );
    	return retVal; 
    }

    public static UChar getEntryForChar( Character c )
    {
        UChar retVal = CHAR_TO_UCHAR.get( c );
        return retVal;
    }
    
    public static UChar getEntryForInt( Integer i )
    {
        UChar retVal = INT_TO_UCHAR.get( i );
        return retVal;
    }

    /**
     * All non-ascii characters will be converted to &#nnn; HTML equivalents
     */
    public static String convertToHtml( CharSequence input )
    {
    	// Null and empty input both give "", never null.
    	if (input == null || input.length() == 0)
    	{
    		return "";
    	}
    	
        StringBuilder builder = new StringBuilder();
        
        for (int i = 0; i < input.length(); ++i)
        {
            char c = input.charAt(i);
        	// ASCII chars below 128 are copied as they are, including '<' and '&', so this does
        	// not escape markup. Only code points 128 and up become entities, e.g. "caf" plus
        	// U+00E9 gives "caf&#233;".
        	if ( CharUtils.isAscii( c ) )
        	{
        		builder.append( c );
        	}
        	else
        	{
        		UChar u = CHAR_TO_UCHAR.get( c );

        		// Characters outside the loaded ranges have no entry, and that includes each half
        		// of a surrogate pair. They are logged and left out of the result.
        		if ( u == null )
        		{
        			logger.error("Failed to find replacement for " + Character.toString(c));
        		}
        		else
        		{
        			// Always the unpadded decimal form, e.g. "&#8211;".
        			builder.append( u.preferredHtmlEntityNumber );
        		}
        	}
        }
        	
        return builder.toString();
    }

    /**
     * Convert any numeric entities like &#8211; that we may have
     */
    public static String convertNumericToUnicode( CharSequence input )
    {
    	// Null and empty input both give "".
    	if ( input == null || input.length() == 0)
    	{
    		return "";
    	}
    	
        String text = input.toString();
        StringBuffer sb = new StringBuffer();
        Matcher m = numericPattern.matcher(text);
        
        while( m.find() )
        {
        	String grp = m.group( 1 );
        	// Lowercasing makes the match line up with the keys built in loadForInt, whose "x" and
        	// hex digits are lowercase. "&#X2013;" and "&#x2013;" both resolve this way.
        	String n = grp.toLowerCase();
       		// Found only for spellings registered in loadForInt: at least two digits, no padding
       		// beyond four, and a code point inside the loaded ranges.
       		UChar u = HTML_NUMBER_TO_UCHAR.get( n );
       		if ( u == null )
       		{
       			if (logger.isInfoEnabled())
       				logger.info("Failed to find numeric entity for '" + grp + "'");
       			// The unmatched text holds only '&', '#', word characters and ';', never '$' or a
       			// backslash. So it is copied back literally, and the entity stays in the output as
       			// written.
       			m.appendReplacement(sb, grp);
       		}
       		else
       		{
        	    // quoteReplacement is needed because the decoded char may be '$' or a backslash
        	    // (from "&#36;" or "&#92;"). appendReplacement would otherwise read it as a group
        	    // reference or an escape. "&#8211;" becomes the en dash U+2013.
        	    m.appendReplacement(sb, Matcher.quoteReplacement( u.uStr ) );
       		}
        }
        
        // Copies the text after the last match; without this, everything after the last entity
        // would be lost.
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * Decodes bytes as Windows-1252. Each byte becomes the char with the same value, except the
     * 0x80 to 0x9F bytes that WINDOWS_TO_UNICODE_INTS remaps. For example, bytes 0x93 0x41 0x94
     * give a left double quote, "A" and a right double quote. Null or empty input gives "".
     */
    public static String convertWindowsToUnicode( byte[] input )
    {
    	if ( input == null || input.length == 0)
    	{
    		return "";
    	}
    	
        StringBuffer sb = new StringBuffer();
        
        for (int i=0; i < input.length; ++i)
        {
        	byte b = input[i];
        	UChar ucFrom = getEntryForByte( b );  
        	// Reached only if the byte's code point had no entry. The byte is then logged and
        	// dropped.
        	if ( ucFrom == null )
        	{
        		logger.warn("Unknown byte " + b);
        	}
        	else if ( ucFrom.wIntMap == 0 )
        	{
        		// With no remapping, the byte value itself is the code point.
        		sb.append( ucFrom.uChar );
        	}
        	else
        	{
            	// Every remap target is in the loaded range (the highest is 0x2122, 8482). If one
            	// were missing, the branch below would keep the raw byte's char.
            	UChar ucTo = INT_TO_UCHAR.get( ucFrom.wIntMap );
            	if ( ucTo != null )
            	{
            		sb.append( ucTo.uChar );
            	}
            	else
            	{
            		sb.append( ucFrom.uChar );
            	}
        	}
        }
        
        return sb.toString();
    }

    /**
     * Finds HTML entities (not unicode glyphs) and removes them
     */
    public static String stripHtml( String input )
    {
    	// Input must not be null, because replaceAll on a null reference throws
    	// NullPointerException. This pattern removes decimal entities only. Hex entities such as
    	// "&#x2013;" are left, because the next pattern does not allow '#'.
    	String retVal = input.replaceAll("&#[0-9]+;", "");
    	// Any '&' followed by 2 to 8 letters or digits and ';' is removed, whether or not it is a
    	// real entity name, and longer names stay. For example, "a&nbsp;b&#169;c" becomes "abc".
    	retVal = retVal.replaceAll("&[a-zA-Z0-9]{2,8};", "");
    	return retVal;
    }

    
    /**
     * Converts unicode glyphs to a visible ascii character (like ?)
     */
    public static String convertToAscii( CharSequence input, Character nonAsciiRepl )
    {
    	// Null and empty input both give "".
    	if (input == null || input.length() == 0)
    	{
    		return "";
    	}
    	
        StringBuilder builder = new StringBuilder();
        
        for (int i = 0; i < input.length(); ++i)
        {
            char c = input.charAt(i);
        	// Printable ASCII (32 to 126), tab, CR and LF pass through. Other control chars and
        	// DEL fall through to the lookup, which has no ASCII equivalent for them, so they
        	// become the replacement.
        	if ( CharUtils.isAscii( c ) && 
        	    ( CharUtils.isAsciiPrintable(c) 
        	      || (' ' == c)
        	      || ('\r' == c)
        	      || ('\n' == c) 
        	      || ('\t' == c) ) )
        	{
        		builder.append( c );
        	}
        	else
        	{
        		UChar u = CHAR_TO_UCHAR.get( c );
        		// A char with no entry (outside the loaded ranges) or no mapping gets the
        		// replacement char, or nothing when nonAsciiRepl is null. An entry mapped to ""
        		// appends nothing and also skips the replacement.
        		if ( u == null || u.asciiEquivalent == null )
        		{
        			if ( nonAsciiRepl != null )
        			{
        				builder.append( nonAsciiRepl ) ;
        			}
        			// else do nothing
        		}
        		else
        		{
        			// This may add several chars: U+00C6 gives "Ae", U+2122 gives "(TM)", and
        			// U+2153 gives "1/3".
        			builder.append( u.asciiEquivalent );
        		}
        	}
        }
        	
        return builder.toString();
    }
    /**
     * Converts unicode glyphs to a visible ascii character (like ?)
     */
    public static String convertToAscii( CharSequence input )
    {
    	// The default replacement is '?'. For example, "na" plus U+00EF plus "ve" gives "naive",
    	// and a char with no mapping gives "?".
    	return convertToAscii( input, '?' );
    }
    
    /**
     * Convert any HTML entities (but not numeric ones) that we may have
     * like &nbsp; or &copy; or &trade;
     */
    public static String convertHtmlWordEntitiesToNumeric( String input )
    {
    	// Null and empty input both give "".
    	if ( StringUtils.isEmpty(input) ) { return ""; }
    	
        StringBuffer sb = new StringBuffer();
        Matcher m = wordPattern.matcher(input);

        while( m.find() )
        {
        	String grp = m.group( 1 );
        	// Case-sensitive lookup, so "&AUML;" is not found even though "&Auml;" is.
        	UChar u = HTML_NAMED_TO_UCHAR.get( grp );
        	if ( u == null )
        	{
        		logger.warn("Failed to find entity for " + grp);
        		// grp holds only letters, '&' and ';', so it is copied back literally without
        		// quoting.
        		m.appendReplacement(sb, grp);
        	}
        	else
        	{
        		// For example, "&copy;" becomes "&#169;" and "&amp;" becomes "&#38;". The result
        		// is still entity text; convertNumericToUnicode turns these into the characters.
        		m.appendReplacement(sb, u.preferredHtmlEntityNumber);
        	}
        }
        
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * Unlike the other converters, this returns null or empty input as given, so null stays null.
     */
    public static String convertUAsciiToAscii( String input )
    {
    	if ( StringUtils.isEmpty( input ) )
    	{
    		return input;
    	}
    	
        Matcher m = uAsciiPattern.matcher(input);
        StringBuffer sb = new StringBuffer();

        while (m.find())
        {
            String uAscii = m.group();
            // Keys use the lowercase spelling produced by CharUtils.unicodeEscaped. An escape that
            // is not in the map, because it is written in another case or its code point is
            // outside the loaded ranges, is copied back unchanged.
            UChar u = UASCII_TO_UCHAR.get(uAscii);
            if (u == null)
            {
                // quoteReplacement is needed because the match starts with a backslash, which
                // appendReplacement would read as an escape.
                m.appendReplacement(sb, Matcher.quoteReplacement(uAscii));
            }
            else
            {
            	// A non-empty ASCII equivalent is used when present. Otherwise the char itself is
            	// used: the escape for U+0041 gives "A", and rows mapped to "" keep the original
            	// char.
            	if ( StringUtils.isNotEmpty( u.asciiEquivalent ) )
            	{
            		m.appendReplacement(sb, Matcher.quoteReplacement(u.asciiEquivalent));
            	}
            	else
            	{
                    m.appendReplacement(sb, Matcher.quoteReplacement(u.uStr));
            	}
            }
        }
        
        m.appendTail(sb);
        String retVal = sb.toString();
        return retVal;
    }
    

    /**
     * Remove any BOMs from the string.
     */
    public static String stripBom(String s)
    {
    	// Removes every U+FEFF and U+FFFE anywhere in the string, not only a leading one. Null and
    	// empty strings are returned as given.
    	String retVal = s;
    	
    	if (s != null && s.length() > 0)
    	{
            StringBuilder sb = new StringBuilder();
            char[] ca = s.toCharArray();
            for (int i=0; i < ca.length; i++)
            {
            	// For a high surrogate followed by a low one, this returns a supplementary code
            	// point. That value never equals either BOM value, so both halves are kept and
            	// copied one at a time.
            	int cp = Character.codePointAt( ca, i );
            	char c = ca[i];
                if (cp != 0xfeff && cp != 0xfffe)
                {
                	// Appends the char, not the code point, so surrogate pairs stay intact as two
                	// chars.
                	sb.append(c);
                }
            }
            retVal = sb.toString();
    	}
    	return retVal;
    }
    
    /**
     * The mode depends on the argument count. With one argument, the file at that path is decoded
     * as Windows-1252 and printed as entity-encoded HTML. With two, both are passed to
     * IOUtil.getFile and the result is encoded the same way. Any other count prints an HTML table
     * of every loaded entry.
     */
    public static void main( String[] args )
    {
    	try
    	{
    		if ( args.length == 1)
        	{
				byte[] b = FileUtils.readFileToByteArray(new File(args[0]));
				String s = UnicodeUtils.convertWindowsToUnicode( b );
				// After decoding, every non-ASCII char becomes a decimal entity, so the printed
				// text is plain ASCII apart from unloaded chars, which are dropped.
				s = UnicodeUtils.convertToHtml( s );
				System.out.print( s );
        	}
    		else if ( args.length == 2 )
    		{
    			CharSequence cs = IOUtil.getFile(args[0], args[1]);
				String s = UnicodeUtils.convertToHtml( cs );
				System.out.print( s );
    		}
    		else
    		{
        		System.out.println("<html>\n<body>");
                
                List<UChar> l = new LinkedList<UChar>();
                // CHAR_TO_UCHAR holds one entry per loaded char, so each code point appears once.
                l.addAll( UnicodeUtils.CHAR_TO_UCHAR.values() );
                // HashMap order is unspecified; sorting by code point gives the table a fixed
                // order.
                Collections.sort(l, UnicodeUtils.UChar.getSorter() );

                System.out.println("<table border=\"1\">");
        	    System.out.println(UnicodeUtils.UChar.toHtmlTableHeader() + "\n");

        	    for (UChar u : l )
                {
        	    	System.out.println( u.toHtmlTableRow() + "\n" );
                }

        	    System.out.println("</table>");
        		System.out.println("</body></html>" );
    		}
    	}
    	catch (Throwable t)
    	{
    		// Every Throwable, Errors included, is reported on stderr, and main then returns
    		// normally instead of propagating it.
    		System.err.println("Caught a " + t.getMessage());
    		t.printStackTrace();
    	}
    }

}
