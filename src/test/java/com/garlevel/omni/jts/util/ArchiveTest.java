/*
 * Writes a two-page 8x8 bilevel TIFF into the temp directory and points the ispack.volumes
 * property at a vol folder there. It then checks what OFMCArchiveUtil.addDocumentToSMS returns and
 * stores: a #-separated record and the file's bytes under vol/omnicab/1/1, then codes for a
 * missing and an empty file.
 */
package com.garlevel.omni.jts.util;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** 004's OFMCArchiveUtil archives a captured file into the image server (ISPack stand-in's volume folder). */
class ArchiveTest
{
	@TempDir
	Path work;

	@Test
	void tiffIsStoredInTheNamedCabinetWithItsPageCount() throws Exception
	{
		Path tif = work.resolve("form.tif");
		ImageWriter w = ImageIO.getImageWritersByFormatName("tiff").next();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(tif.toFile())) {
			w.setOutput(out);
			w.prepareWriteSequence(null);
			// Two pages written here give the record's page count field, 2.
			for (int i = 0; i < 2; i++) w.writeToSequence(new IIOImage(new BufferedImage(8, 8, BufferedImage.TYPE_BYTE_BINARY), null, null), null);
			w.endWriteSequence();
		}
		String vols = System.getProperty("ispack.volumes");
		System.setProperty("ispack.volumes", work.resolve("vol").toString());
		try {
			// For a file of size S the record reads 1#1#tif#I#S#2#, with a trailing separator.
			assertEquals("1#1#tif#I#" + Files.size(tif) + "#2#", OFMCArchiveUtil.addDocumentToSMS("omnicab", "1", tif.toString()));
			assertArrayEquals(Files.readAllBytes(tif), Files.readAllBytes(work.resolve("vol/omnicab/1/1")));
			// A path that was never created gives -50023, and an empty .jpg gives 4005.
			assertEquals("-50023", OFMCArchiveUtil.addDocumentToSMS("omnicab", "1", work.resolve("none.tif").toString()));
			assertEquals("4005", OFMCArchiveUtil.addDocumentToSMS("omnicab", "1", Files.createFile(work.resolve("empty.jpg")).toString()));
		} finally {
			// Restores or clears the property so later code in the same JVM sees its earlier
			// value.
			if (vols == null) System.clearProperty("ispack.volumes"); else System.setProperty("ispack.volumes", vols);
		}
	}
}
