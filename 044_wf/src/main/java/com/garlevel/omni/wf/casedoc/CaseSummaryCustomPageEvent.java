/*
 * Decorates each page of an iText PDF with a logo header, a "Page N of T" footer and a border, and
 * records chapter and section titles with their page numbers in two parallel lists. onOpenDocument
 * must run first, because it builds the header table, the base font and a small template.
 * onEndPage places that template on every page while the total is still unknown, and
 * onCloseDocument fills it once at the end, so all footers show the same total.
 */
package com.garlevel.omni.wf.casedoc;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.Element;
import com.itextpdf.text.ExceptionConverter;
import com.itextpdf.text.Font;
import com.itextpdf.text.Image;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfTemplate;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CaseSummaryCustomPageEvent extends PdfPageEventHelper {

	private List<Paragraph> titles = new ArrayList<Paragraph>();
	private List<Paragraph> pageNumber = new ArrayList<Paragraph>();

	private PdfTemplate tpl;
	private Image headerImage;
	private PdfPTable table;
	private BaseFont objBaseFont;
	
	private final String strHeaderLogoUrl;

	/**
	 * Builds the logo path from the working directory, two nested configuration folders and a
	 * fixed JPEG name, joined with the platform's separator.
	 */
	public CaseSummaryCustomPageEvent() {
		strHeaderLogoUrl = System.getProperty("user.dir") + System.getProperty("file.separator")
				+ "omniflowconfiguration" + System.getProperty("file.separator") + "wfsconfig" + File.separator
				+ "template_logo.jpg";
	}

	public CaseSummaryCustomPageEvent(String strHeaderLogoUrl) {
		this.strHeaderLogoUrl = strHeaderLogoUrl;
	}

	public void onOpenDocument(PdfWriter writer, Document document) {
		try {

			// A missing or unreadable image throws here, and the catch rethrows it as iText's
			// unchecked ExceptionConverter, so opening the document fails.
			headerImage = Image.getInstance(strHeaderLogoUrl);
			table = new PdfPTable(2);
			Phrase p = new Phrase();
			Chunk ck = new Chunk(" ", new Font(Font.FontFamily.TIMES_ROMAN,
					20, Font.NORMAL, BaseColor.DARK_GRAY));
			p.add(ck);
			table.getDefaultCell().setBackgroundColor(BaseColor.WHITE);
			table.getDefaultCell().setBorderWidth(0);
			// The left cell is a blank 20-point space that fills the first column. Alignment is
			// then switched to right, so the logo lands at the right edge, shifted 25 points down.
			table.addCell(p);
			table.getDefaultCell().setHorizontalAlignment(Element.ALIGN_RIGHT);
			if (headerImage != null) {
				table.addCell(new Phrase(new Chunk(headerImage, 0, -25)));
			}

			// initialization of the template
			tpl = writer.getDirectContent().createTemplate(50, 50);
			tpl.setBoundingBox(new Rectangle(-20, -20, 50, 50));
			objBaseFont = BaseFont.createFont(
					BaseFont.TIMES_ROMAN, BaseFont.CP1252, false);
		} catch (Exception e) {
			throw new ExceptionConverter(e);
		}
	}

	public void onEndPage(PdfWriter writer, Document document) {

		PdfContentByte cb = writer.getDirectContent();
		table.setTotalWidth(document.right() - document.left());
		table.writeSelectedRows(0, -1, document.left(), document.getPageSize()
				.getHeight() - 20, cb);
		String text = "Page " + writer.getPageNumber() + " of ";
		float textSize = objBaseFont.getWidthPoint(
				text, 10);
		float textBase = document.bottom() - 20;
		cb.beginText();
		cb.setFontAndSize(objBaseFont, 10);
		float adjust = objBaseFont.getWidthPoint("0", 10);
		// Right-aligns the label one digit-width short of the right margin to leave room for the
		// template. For example, a 50-point label with a 5-point "0" starts at right-55, and the
		// template sits at right-5.
		cb.setTextMatrix(document.right() - textSize - adjust, textBase);
		cb.showText(text);
		cb.endText();
		cb.addTemplate(tpl, document.right() - adjust, textBase);

		// draw the page border
		cb.setColorStroke(BaseColor.BLACK);
		cb.setLineWidth(1);
		// The border is inset 10 points from every page edge, so its width and height are each 20
		// points smaller than the page.
		cb.rectangle(10, 10, document.getPageSize().getWidth() - 20, document
				.getPageSize().getHeight() - 20);
		cb.stroke();
	}

	public void onStartPage(PdfWriter writer, Document document) {
	}

	public void onCloseDocument(PdfWriter writer, Document document) {
		tpl.beginText();
		tpl.setFontAndSize(objBaseFont, 10);
		tpl.setTextMatrix(0, 0);
		// Runs once after the last page, so the number written here appears in every footer
		// through the shared template.
		tpl.showText(Integer.toString(writer.getPageNumber()));
		tpl.endText();
	}

	@Override
	public void onChapter(PdfWriter writer, Document document,
			float paragraphPosition, Paragraph title) {
		titles.add(new Paragraph(title.getContent(), new Font(
				Font.FontFamily.HELVETICA, 12)));
		pageNumber.add(new Paragraph(String.valueOf(writer.getPageNumber()),
				new Font(Font.FontFamily.HELVETICA, 12)));
	}

	@Override
	public void onSection(PdfWriter writer, Document document,
			float paragraphPosition, int depth, Paragraph title) {
		title = new Paragraph(title.getContent(), new Font(
				Font.FontFamily.HELVETICA, 12));
		// Indents 18 points per depth level, so a depth-2 section is indented 36 points. The title
		// list and the page-number list each gain one entry per event.
		title.setIndentationLeft(depth * 18);
		titles.add(title);
		pageNumber.add(new Paragraph(String.valueOf(writer.getPageNumber()),
				new Font(Font.FontFamily.HELVETICA, 12)));
	}
}
