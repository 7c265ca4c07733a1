/*
 * Splits MHT (MIME multipart) text into its parts and writes them out as files. The HTML part is
 * decoded from quoted-printable and saved at the given path, and each image part is base64-decoded
 * and saved beside it under the name from its Content-Location header. ExtractFiles drives the
 * work: it finds the boundary, splits on it, picks a branch from each part's Content-Type major
 * type, and calls the get_ helpers for names and payloads before the create_ helpers write the
 * files. The helpers catch their own exceptions and return null or false, which ExtractFiles turns
 * into an overall false.
 */
package com.lge.refsvc.app;

import android.util.Base64;

import com.lge.refsvc.debuger.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @description htmlextracter
 */
public class XMhtExtractor {
    private static final byte CR = 13;//回车符

    private static final byte LF = 10;//换行符

    private static final byte ESCAPE_CHAR = '=';//等号

    /**
     * Decodes quoted-printable bytes. "=" plus two hex digits becomes one byte ("=3D" gives
     * 3*16+13 = 61). "=" before CR or LF is a soft line break and is removed, and every bare CR
     * and LF is dropped, so line breaks are not kept. Null input returns null.
     */
    public static final byte[] decode_quoted_printable(byte[] bytes) throws Exception {
        if (bytes == null) {
            return null;
        }
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            for (int i = 0; i < bytes.length; i++) {
                int b = bytes[i];
                if (b == ESCAPE_CHAR) {
                    try {
                        // i moves past the "=". For "=\r\n", the CR is skipped here and the LF
                        // that follows is dropped by the outer CR/LF test.
                        if ('\r' == bytes[++i] || '\n' == bytes[i]) {
                            continue;
                        }
                        int u = digit16(bytes[i]);
                        int l = digit16(bytes[++i]);
                        // u and l are each at most 15, so the value fits in one byte, and write
                        // keeps only the low 8 bits.
                        buffer.write((char) ((u << 4) + l));
                    } catch (ArrayIndexOutOfBoundsException e) {
                        // An "=" too near the end to hold two digits lands here and is rethrown,
                        // so the outer catch logs it and the whole decode returns null.
                        throw e;
                    }
                } else if (b != CR && b != LF) {
                    buffer.write(b);
                }
            }
            return buffer.toByteArray();
        } catch (Exception e) {
            DebugLog.e(e);
        }
        return null;
    }

    private static int digit16(byte b) throws Exception {
        // Character.digit accepts both upper- and lower-case hex letters.
        int i = Character.digit((char) b, 16);
        if (i == -1) {
            throw new Exception("Invalid URL encoding: not a valid digit (radix 16): " + b);
        }
        return i;
    }

    /**
     * @param savePath,contents
     * @return boolean
     * @description extract html and image files from mht contents
     */
    public boolean ExtractFiles(String savePath, String contents) {
        // false when a part's file could not be written; the other parts are still extracted
        boolean result = true;
        try {
            Pattern p = Pattern.compile("boundary=\"(.*)\"");
            Matcher m = p.matcher(contents);
            String boundary = "";
            // Only the first boundary="..." match is used. The greedy group runs to the last quote
            // on that line.
            while (m.find()) {
                boundary = m.group(1);
                break;
            }
            String savefolderPath = new File(savePath).getParent();
            // Content with no boundary is treated as nothing to extract, and the method returns
            // true without writing any file.
            if ("".equals(boundary))
                return true;
            // Pattern.quote keeps boundary characters literal, and trailing dashes are absorbed so
            // the closing marker also splits. The preamble and whitespace-only pieces are skipped
            // below.
            p = Pattern.compile("--" + Pattern.quote(boundary) + "-*-*");
            String[] splitedFiles = p.split(contents);
            for (String splitedFileString : splitedFiles) {
                if (splitedFileString.trim().equals("")) {
                    continue;
                }
                // Only the major type picks the branch, and a part without a Content-Type header
                // gets "" and falls to default. Every text part writes to the same savePath, so a
                // later one overwrites an earlier one.
                switch (get_context_type(splitedFileString)[0]) {
                    case "text":
                        if (!create_html_file(get_html_data(splitedFileString), savePath))
                            result = false;
                        break;
                    case "image":

                        String imagename = get_image_name(splitedFileString);
                        String imageData = get_image_data(splitedFileString);
                        String imagePath = savefolderPath + "//" + imagename;
                        // Image names come from the part's own header. A name such as "../x.png"
                        // that resolves outside the folder is skipped without changing the result.
                        if (!isInsideFolder(String.valueOf(savefolderPath), imagePath)) {
                            break;
                        }
                        if (!create_image_file(imageData, imagePath))
                            result = false;
                        break;
                    default:
                        break;
                }

            }
        } catch (Exception e) {
            DebugLog.e(e);
            return false;
        }
        return result;
    }

    private static boolean isInsideFolder(String folderPath, String filePath) throws IOException {
        // Canonical paths resolve ".." and symbolic links before the comparison. The trailing
        // separator stops a sibling such as "/a/bc" from counting as inside "/a/b".
        String basePath = new File(folderPath).getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        String targetPath = new File(filePath).getCanonicalPath();
        return targetPath.startsWith(basePath);
    }

    private String[] get_context_type(String currentString) {
        try {
            String[] contentType = {"", ""};
            // Both groups are greedy within one line, so the split falls at the last slash on the
            // first Content-Type line.
            Pattern p1 = Pattern.compile("Content-Type:\\s+(.+)/(.+)");
            Matcher m1 = p1.matcher(currentString);
            if (m1.find()) {
                contentType[0] = m1.group(1);
                contentType[1] = m1.group(2);
            }
            return contentType;
        } catch (Exception e) {
            DebugLog.e(e);
        }
        return null;
    }

    private String get_image_name(String currentString) {
        try {
            Pattern p1 = Pattern.compile("Content-Location:\\s+(.+)");
            Matcher m1 = p1.matcher(currentString);
            String fileName = "";
            // Without the header the name stays "". The image path then canonicalises to the
            // folder itself, which the inside-folder check rejects.
            if (m1.find()) {
                fileName = m1.group(1);
            }
            return fileName;
        } catch (Exception e) {
            DebugLog.e(e);
        }
        return null;
    }

    private String get_image_data(String currentString) {
        try {
            String encodedXmlString = "";
            StringBuffer sBU = new StringBuffer();
            // With MULTILINE, ^ and $ match at each line, so every line made only of whole base64
            // quads, with optional padding, is appended. Empty lines add nothing.
            Pattern p1 = Pattern
                    .compile("^(?:[A-Za-z0-9+/]{4})*(?:[A-Za-z0-9+/]{2}==|[A-Za-z0-9+/]{3}=)?$", Pattern.MULTILINE);
            Matcher m1 = p1.matcher(currentString);
            while (m1.find()) {
                sBU.append(m1.group(0));
            }
            encodedXmlString = sBU.toString();
            return encodedXmlString;
        } catch (Exception e) {
            DebugLog.e(e);
        }
        return null;
    }

    private String get_html_data(String currentString) {
        try {
            String xmlEncoded = "";
            // Captures from the first "<!DOCTYPE=" to the end of the part, including any trailing
            // text, and the "=" is matched literally.
            Pattern p1 = Pattern.compile("(<!DOCTYPE=.*)", Pattern.DOTALL);
            Matcher m1 = p1.matcher(currentString);
            while (m1.find()) {
                xmlEncoded += m1.group(1);
            }
            if ("".equals(xmlEncoded))
                return null;
            try {
                Charset utf8 = Charset.forName("UTF-8");
                // getBytes uses the platform default charset, while the decoded bytes are read as
                // UTF-8.
                byte[] decoded = decode_quoted_printable(xmlEncoded.getBytes());
                return new String(decoded, utf8);
            } catch (Exception e) {
                DebugLog.e(e);
            }

        } catch (Exception e) {
            DebugLog.e(e);
        }
        return null;
    }

    private boolean create_image_file(String base64String, String imageFileName) {
        try {
            // Base64.DEFAULT decoding throws on malformed input, and the outer catch reports it as
            // false.
            byte[] decodedString = Base64.decode(base64String, Base64.DEFAULT);
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(imageFileName);
                fos.write(decodedString);
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } catch (Exception e) {
            DebugLog.e(e);
            return false;
        }
        return true;
    }

    private boolean create_html_file(String data, String filename) {
        try {
            // data is null when no DOCTYPE marker was found; the resulting exception is caught and
            // returned as false. The text is encoded with the platform default charset.
            byte[] bytes = data.getBytes();
            FileOutputStream fop;
            try {
                // if file doesn't exists, then create it
                fop = new FileOutputStream(filename);
                fop.write(bytes);
                fop.close();
            } catch (Exception e) {
                DebugLog.e(e);
                return false;
            }
        } catch (Exception e) {
            DebugLog.e(e);
            return false;
        }
        return true;
    }
}
