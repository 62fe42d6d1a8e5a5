/*
 * Makes barcode images. create draws a Code128 barcode with the text printed below it, renders it
 * at 1200 dpi into memory, reads it back as an image, scales it to 174x46 and writes it as a PNG.
 * createQr encodes text as a square QR code PNG with the given pixel size. Both methods return the
 * output path and wrap any failure in a RuntimeException.
 */
package com.garralin.zbph.biz.supoort;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.FileSystems;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.krysalis.barcode4j.HumanReadablePlacement;
import org.krysalis.barcode4j.impl.code128.Code128Bean;
import org.krysalis.barcode4j.output.bitmap.BitmapCanvasProvider;
import org.krysalis.barcode4j.tools.UnitConv;

public class BarcodeUtil {
    /**
     * Sample entry point that writes one barcode for a fixed code to a local path.
     */
    public static void main(String[] args) {
        String code = "650000202407000001";
        create(code, "C:\\Users\\someuser\\Desktop\\txm.png");
    }

    /**
     * 生成条形码
     * @param code 条码内容
     * @param outPath 输出路径
     * @return 输出路径
     */
    public static String create(String code, String outPath){
        try {
            //定义条形码
            Code128Bean bean = new Code128Bean();
            // The narrow bar width is given in inches and converted to millimetres, the unit
            // barcode4j uses.
            final double moduleWidth = UnitConv.in2mm(0.0055555556900799274);
            //配置对象
            bean.setModuleWidth(moduleWidth);
            // With no quiet zone, the bars start and end at the edges of the image.
            bean.doQuietZone(false);
            bean.setBarHeight(3);
            bean.setFontSize(1);
            bean.setFontName("Helvetica");
            bean.setMsgPosition(HumanReadablePlacement.HRP_BOTTOM);
            //输出到流
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            BufferedImage bufferedImage = null;
            ByteArrayInputStream bis = null;
            try {
                // The settings are 1200 dpi, one-bit black-and-white pixels, no antialiasing and
                // no rotation, with PNG written into the in-memory stream.
                BitmapCanvasProvider canvas = new BitmapCanvasProvider(out, "image/x-png", 1200, BufferedImage.TYPE_BYTE_BINARY, false, 0);
                bean.generateBarcode(canvas, code);
                // finish completes the PNG in out. It must run before toByteArray, or the bytes
                // read back are incomplete.
                canvas.finish();
                bis = new ByteArrayInputStream(out.toByteArray());
                bufferedImage = ImageIO.read(bis);
            } catch (Exception e) {
                // This exception is caught again by the outer catch, so the final message carries
                // both prefixes.
                throw new RuntimeException("条形码创建失败！" + e.getMessage());
            }finally {
                out.close();
                if (bis != null) {
                    bis.close();
                }
            }
            File outputFile = new File(outPath);
            //自定义图片输出的长、宽
            BufferedImage bufferedImage1 = resizeImage(bufferedImage, 174, 46);
            ImageIO.write(bufferedImage1, "PNG", outputFile);
            return outPath;
        } catch (Exception e) {
            throw new RuntimeException("条形码生成失败！" + e.getMessage());
        }
    }

    /**
     * Scales smoothly to the exact target size without keeping the aspect ratio, and draws the
     * result onto a new RGB image.
     */
    public static BufferedImage resizeImage(BufferedImage originalImage, int targetWidth, int targetHeight) {
        // 根据所需大小创建新图像
        Image resultingImage = originalImage.getScaledInstance(targetWidth, targetHeight, Image.SCALE_SMOOTH);
        BufferedImage outputImage = new BufferedImage(targetWidth, targetHeight, BufferedImage.TYPE_INT_RGB);
        outputImage.getGraphics().drawImage(resultingImage, 0, 0, null);

        return outputImage;
    }

    public static String createQr(String text, String outPath, Integer size) {
        try {
            QRCodeWriter qrCodeWriter = new QRCodeWriter();
            // size is used for both width and height, so the QR image is always square.
            BitMatrix bitMatrix = qrCodeWriter.encode(text, BarcodeFormat.QR_CODE, size, size);

            Path path = FileSystems.getDefault().getPath(outPath);
            MatrixToImageWriter.writeToPath(bitMatrix, "PNG", path);
            return outPath;
        } catch (Exception e) {
            throw new RuntimeException("二维码生成失败！" + e.getMessage());
        }
    }
}
