/*
 * A database helper subclass, reached through a shared instance that is created lazily, that also
 * offers two string utilities. clearHorn maps accented Vietnamese letters to plain lowercase base
 * letters. upperCaseFirstChar title-cases text word by word. The shared instance is built on first
 * use from the data source manager's data source and the admin helper's application id, and
 * setInstance can replace it.
 */
package com.tellelor.uisp;

import com.tellelor.wak.mgr.AbstractWakDbHelper;
import com.tellelor.wak.mgr.AdmHelper;
import com.tellelor.wak.mgr.DataSourceManager;

import java.sql.Connection;

import javax.sql.DataSource;

public class XLSXHelper extends AbstractWakDbHelper {

    public final static int ACTION_TYPE_VIEW = 1;

    /**
     * Holds the object that getInstance returns; it stays null until the first successful
     * getInstance call or a setInstance call.
     */
    private static XLSXHelper instance;

    /**
     * Prints the result of the filename regex. The greedy first group plus the escaped dot strip
     * the last dot-separated segment and the ".txt" suffix, so "a.b.0.684277.txt" prints "a.b.0".
     */
    public static void main(String[] args) {
        String s = "bc_file_subs.sent_file_20160101.0.684277.txt";
        System.out.println(s.replaceAll("(.*)\\.(.*).txt", "$1"));
    }

    public XLSXHelper(DataSource dataSource, String applicationCode) {
        super(dataSource, applicationCode);
    }

    /**
     * Each call handles only precomposed characters, so letters written with separate combining
     * marks pass through unchanged. Uppercase accented letters become lowercase targets while
     * plain ASCII capitals keep their case, so "Đà Nẵng" becomes "da Nang". A null value throws
     * NullPointerException on the first replace.
     */
    public String clearHorn(String value) {
        value = value.replace('à', 'a');
        value = value.replace('á', 'a');
        value = value.replace('ả', 'a');
        value = value.replace('ã', 'a');
        value = value.replace('ạ', 'a');

        value = value.replace('ă', 'a');
        value = value.replace('ằ', 'a');
        value = value.replace('ắ', 'a');
        value = value.replace('ẳ', 'a');
        value = value.replace('ẵ', 'a');
        value = value.replace('ặ', 'a');

        value = value.replace('â', 'a');
        value = value.replace('ầ', 'a');
        value = value.replace('ấ', 'a');
        value = value.replace('ẩ', 'a');
        value = value.replace('ẫ', 'a');
        value = value.replace('ậ', 'a');

        value = value.replace('À', 'a');
        value = value.replace('Á', 'a');
        value = value.replace('Ả', 'a');
        value = value.replace('Ã', 'a');
        value = value.replace('Ạ', 'a');

        value = value.replace('Ă', 'a');
        value = value.replace('Ằ', 'a');
        value = value.replace('Ắ', 'a');
        value = value.replace('Ẳ', 'a');
        value = value.replace('Ẵ', 'a');
        value = value.replace('Ặ', 'a');

        value = value.replace('Â', 'a');
        value = value.replace('Ầ', 'a');
        value = value.replace('Ấ', 'a');
        value = value.replace('Ẩ', 'a');
        value = value.replace('Ẫ', 'a');
        value = value.replace('Ậ', 'a');

        // The stroked d is a separate letter rather than an accented form, so it needs its own
        // mapping to 'd' in both cases.
        value = value.replace('đ', 'd');
        value = value.replace('Đ', 'd');

        value = value.replace('è', 'e');
        value = value.replace('é', 'e');
        value = value.replace('ẻ', 'e');
        value = value.replace('ẽ', 'e');
        value = value.replace('ẹ', 'e');

        value = value.replace('ê', 'e');
        value = value.replace('ề', 'e');
        value = value.replace('ế', 'e');
        value = value.replace('ể', 'e');
        value = value.replace('ễ', 'e');
        value = value.replace('ệ', 'e');

        value = value.replace('È', 'e');
        value = value.replace('É', 'e');
        value = value.replace('Ẻ', 'e');
        value = value.replace('Ẽ', 'e');
        value = value.replace('Ẹ', 'e');

        value = value.replace('Ê', 'e');
        value = value.replace('Ề', 'e');
        value = value.replace('Ế', 'e');
        value = value.replace('Ể', 'e');
        value = value.replace('Ễ', 'e');
        value = value.replace('Ệ', 'e');

        value = value.replace('ì', 'i');
        value = value.replace('í', 'i');
        value = value.replace('ỉ', 'i');
        value = value.replace('ĩ', 'i');
        value = value.replace('ị', 'i');

        value = value.replace('Ì', 'i');
        value = value.replace('Í', 'i');
        value = value.replace('Ỉ', 'i');
        value = value.replace('Ĩ', 'i');
        value = value.replace('Ị', 'i');

        value = value.replace('ò', 'o');
        value = value.replace('ó', 'o');
        value = value.replace('ỏ', 'o');
        value = value.replace('õ', 'o');
        value = value.replace('ọ', 'o');

        value = value.replace('ô', 'o');
        value = value.replace('ồ', 'o');
        value = value.replace('ố', 'o');
        value = value.replace('ổ', 'o');
        value = value.replace('ỗ', 'o');
        value = value.replace('ộ', 'o');

        value = value.replace('ơ', 'o');
        value = value.replace('ờ', 'o');
        value = value.replace('ớ', 'o');
        value = value.replace('ở', 'o');
        value = value.replace('ỡ', 'o');
        value = value.replace('ợ', 'o');

        value = value.replace('Ò', 'o');
        value = value.replace('Ó', 'o');
        value = value.replace('Ỏ', 'o');
        value = value.replace('Õ', 'o');
        value = value.replace('Ọ', 'o');

        value = value.replace('Ô', 'o');
        value = value.replace('Ồ', 'o');
        value = value.replace('Ố', 'o');
        value = value.replace('Ổ', 'o');
        value = value.replace('Ỗ', 'o');
        value = value.replace('Ộ', 'o');

        value = value.replace('Ơ', 'o');
        value = value.replace('Ờ', 'o');
        value = value.replace('Ớ', 'o');
        value = value.replace('Ở', 'o');
        value = value.replace('Ỡ', 'o');
        value = value.replace('Ợ', 'o');

        value = value.replace('ù', 'u');
        value = value.replace('ú', 'u');
        value = value.replace('ủ', 'u');
        value = value.replace('ũ', 'u');
        value = value.replace('ụ', 'u');

        value = value.replace('ư', 'u');
        value = value.replace('ừ', 'u');
        value = value.replace('ứ', 'u');
        value = value.replace('ử', 'u');
        value = value.replace('ữ', 'u');
        value = value.replace('ự', 'u');

        value = value.replace('Ù', 'u');
        value = value.replace('Ú', 'u');
        value = value.replace('Ủ', 'u');
        value = value.replace('Ũ', 'u');
        value = value.replace('Ụ', 'u');

        value = value.replace('Ư', 'u');
        value = value.replace('Ừ', 'u');
        value = value.replace('Ứ', 'u');
        value = value.replace('Ử', 'u');
        value = value.replace('Ữ', 'u');
        value = value.replace('Ự', 'u');

        value = value.replace('ỳ', 'y');
        value = value.replace('ý', 'y');
        value = value.replace('ỷ', 'y');
        value = value.replace('ỹ', 'y');
        value = value.replace('ỵ', 'y');

        value = value.replace('Ỳ', 'y');
        value = value.replace('Ý', 'y');
        value = value.replace('Ỷ', 'y');
        value = value.replace('Ỹ', 'y');
        value = value.replace('Ỵ', 'y');

        return value;
    }

    /**
     * Lowercases the whole string, then uppercases the character at index 0 and each character
     * that follows a space, so "nGUYEN van a" becomes "Nguyen Van A". An empty string throws
     * StringIndexOutOfBoundsException from the first substring call.
     */
    public String upperCaseFirstChar(String s) {
        StringBuilder sb = new StringBuilder(s.toLowerCase());
        int f = 0;
        do {
            // A space after a space is "uppercased" to itself, so runs of spaces pass harmlessly
            // and the next letter is still capitalized.
            sb.replace(f, f + 1, sb.substring(f, f + 1).toUpperCase());
            // indexOf returns -1 when no space remains, which sets f to 0 and ends the loop. A
            // trailing space sets f to the length, which also stops the loop before it indexes
            // past the end.
            f = sb.indexOf(" ", f) + 1;
        } while (f > 0 && f < sb.length());
        return sb.toString();
    }

    /**
     * The first call builds the helper, and later calls return that same object. If either manager
     * lookup throws, the exception propagates and instance stays null, so the next call tries
     * again.
     */
    public static XLSXHelper getInstance() throws Exception {
        if (instance == null) {
            instance = new XLSXHelper(DataSourceManager.getInstance().getDataSource(), AdmHelper.getInstance().getApplicationId());
        }
        return instance;
    }

    /**
     * Replaces the shared helper returned by getInstance. Passing null makes the next getInstance
     * call build a fresh one.
     */
    public static void setInstance(XLSXHelper instance) {
        XLSXHelper.instance = instance;
    }

    /**
     * Reloading is not supported here; any reload that reaches this method fails with
     * UnsupportedOperationException.
     */
    @Override
    protected void doReload(Connection conn) throws Exception {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
