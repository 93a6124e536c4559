// Stand-in for QRGen's Android QRCode (net.glxn.qrgen:android), which can't be had: the registry
// serves only QRGen's core. It draws the code that the served core and zxing compute.
package net.glxn.qrgen.android;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import net.glxn.qrgen.core.AbstractQRCode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class QRCode extends AbstractQRCode {

    private final String text;

    protected QRCode(String text) {
        this.text = text;
        qrWriter = new com.google.zxing.qrcode.QRCodeWriter();
    }

    public static QRCode from(String text) {
        return new QRCode(text);
    }

    @Override
    public QRCode withSize(int width, int height) {
        super.withSize(width, height);
        return this;
    }

    /** The code as a black-on-white bitmap of the given size. */
    public Bitmap bitmap() {
        try {
            BitMatrix matrix = createMatrix(text);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Always black on white; QRGen's Android class draws in the colors set with
                    // withColor.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            throw new RuntimeException("the QR code of the text can't be made", e);
        }
    }

    @Override
    public File file() {
        try {
            File file = createTempFile();
            writeTo(new FileOutputStream(file));
            return file;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public File file(String name) {
        try {
            File file = createTempFile(name);
            writeTo(new FileOutputStream(file));
            return file;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    protected void writeToStream(OutputStream stream) throws IOException, WriterException {
        // Always writes PNG, whatever type was chosen with to(...); QRGen's Android class writes
        // the chosen image type.
        bitmap().compress(Bitmap.CompressFormat.PNG, 100, stream);
    }
}
