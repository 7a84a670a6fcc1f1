/*
 * Builds a case summary PDF with iText from one XMLParser over the case summary XML. The
 * constructor chooses the fonts, and createCaseSummaryPDF writes a title block followed by up to
 * seven numbered chapters: case details, members, documents, and initiated, completed, revoked and
 * uninitiated tasks. Each chapter is built in two steps. First, tag blocks are read from the XML
 * into value objects or maps. Then a generate method lays them out as key/value paragraphs,
 * sections and PdfPTables, using the shared font and cell-style helpers. The Case Details chapter
 * is always written; the others appear only when their element count is above zero, and only
 * created chapters take a number.
 */
package com.garlevel.omni.wf.casedoc;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chapter;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.Section;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.garlevel.omni.jts.cmgr.XMLParser;
import com.garlevel.omni.jts.util.WFSUtil;
import com.garlevel.omni.wf.util.app.exception.AppGenericException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;

/**
 * Fonts, colours and the parser are set once per instance in the constructor and shared by every
 * builder method, so one instance produces reports for the single XMLParser it was given.
 */
public class CaseSummaryDocument {

    /**
     * Assigned only when a locale .ttf file exists, is readable and loads; otherwise it stays
     * null, and the Helvetica branch in the constructor means it is never read.
     */
    private BaseFont baseFont;
    /**
     * Heading1 is used for chapter titles through createHeading1, and createItalicText,
     * createUnderLineText and createBoldItalicText also pass it to setFont. Heading2 is used for
     * per-task section titles and for the bold key part of addKeyValueInParagraph.
     */
    private Font Heading1;
    private Font Heading2;
    private Font Heading3;
    /**
     * Font for locale-dependent values such as the process name, case ID, manager lines and the
     * value half of key/value paragraphs; it is Helvetica 12 in English mode or the loaded
     * TrueType font at 18pt otherwise.
     */
    private Font normalTextFont;
    /**
     * Always Helvetica 14, whatever the locale, so the fixed English label text around locale
     * values keeps one appearance in every report.
     */
    private Font normalTextFontEng;
    /**
     * Font for every table body cell created by createTableContent; Helvetica 14 or the locale
     * font at 15pt.
     */
    private Font tableContentFont;
    /**
     * White RGB text, drawn over objTableHeaderBGColour in header cells.
     */
    private Font tableHeaderFont;
    /**
     * Background for header cells from setPdfTableHeaderCellStyle, and the default-cell background
     * set in setTableStyle.
     */
    private BaseColor objTableHeaderBGColour;
    /**
     * Used as the text colour of processHeaderFont rather than as a background; it holds the same
     * RGB values as the Heading1 colour and objTableHeaderBGColour.
     */
    private BaseColor objProcessNameHeaderBGColour;
    private Font processHeaderFont;
    /**
     * Root parser for the whole report; createCaseSummaryPDF and createCaseDetailsObject read
     * every value through it or through sub-parsers built from its element text.
     */
    private XMLParser caseSummaryXMLparser;
    /**
     * Tag names passed to XMLParser lookups; a spelling change here must match the XML the parser
     * is given.
     */
    private static final String CONST_CASE_MANAGER = "CaseManager";
    private static final String CONST_CASE_MEMBER = "CaseMember";
    private static final String CONST_COMPLETED_TASK = "CompletedTask";
    private static final String CONST_DOCUMENT = "Document";
    private static final String CONST_DOCUMENT_INDEX = "DocumentIndex";
    private static final String CONST_REVOKED_TASK = "RevokedTask";
    private static final String CONST_TASK_DETAILS = "TaskDetails";
    private static final String CONST_TASK_DOCUMENT = "TaskDocument";
    /**
     * Column header text, not a tag name; used by the members, documents and uninitiated-task
     * tables.
     */
    private static final String CONST_SNO = "S. No.";
    /**
     * Used both as a tag name in lookups and, in generateRevokedChapter, as the literal header
     * text of the task-name column.
     */
    private static final String CONST_TASK_NAME = "TaskName";
    private static final String CONST_UNINITIATED_TASK = "UninitiatedTask";
    private static final String CONST_TEMPLATEFIELD = "TemplateField";
    private static final String CONST_INITIATED_TASK = "InitiatedTask";
    private static final String CONST_ADDED_AT = "AddedAt";  

    /**
     * With a null locale the other constructor skips the font lookup, so every font is Helvetica.
     */
    public CaseSummaryDocument(XMLParser parser) throws Exception {
        this(parser, null);
    }

    /**
     * For a non-null locale other than en_US (compared case-insensitively), this tries to load
     * FontConfig/<locale>.ttf under the working directory's configuration folder. If the file is
     * missing or unreadable, or loading fails, Helvetica is used instead and any exception is
     * logged rather than thrown.
     */
    public CaseSummaryDocument(XMLParser parser, String userLocale) throws AppGenericException {
        // Base directory for locale fonts; it is built from the JVM's user.dir, so the same code
        // finds different fonts depending on the process working directory.
        String strConfigFileName = System.getProperty("user.dir") + File.separator + "omniflowconfiguration" + File.separator + "wfsconfig" + File.separator + "FontConfig";
        File fontFile = null;
        // Starts true; only a successful createFont switches it to false, so every failure path
        // ends in the Helvetica branch.
        Boolean useEnglishFont = true;
        try {
            // Example: locale "fr_FR" makes the path end in FontConfig/fr_FR.ttf, while "EN_us"
            // matches en_US ignoring case and reads no file.
            if (userLocale != null && !"en_US".equalsIgnoreCase(userLocale)) {
                strConfigFileName += File.separator + userLocale + ".ttf";
                // FilenameUtils.normalize removes "." and ".." segments and returns null when ".."
                // would climb above the root; a null path then throws NullPointerException in new
                // File, which the catch below turns into the Helvetica fallback.
                strConfigFileName = FilenameUtils.normalize(strConfigFileName);
                fontFile = new File(strConfigFileName);
                // The existence, regular-file and readability checks must all pass before iText
                // opens the file; a directory or unreadable file falls back to Helvetica without
                // an exception.
                if (fontFile != null && fontFile.exists() && fontFile.isFile() && fontFile.canRead()) {
                    // Identity-H is iText's horizontal Unicode encoding, so glyphs outside
                    // single-byte encodings can be drawn, and the true flag embeds the font in the
                    // PDF so viewers do not need it installed.
                    baseFont = BaseFont.createFont(strConfigFileName, "Identity-H", true);
                    useEnglishFont = false;
                } else {
                    useEnglishFont = true;
                }
            }
        } catch (Exception ex) {
            // Logs through WFSUtil.printErr with an empty message and continues, so a broken font
            // file never stops report generation.
            WFSUtil.printErr("", ex);
            useEnglishFont = true;
        }

        // RGB colour shared by the process-name title, Heading1 and table header backgrounds.
        objProcessNameHeaderBGColour = new BaseColor(0, 114, 198);
        processHeaderFont = new Font(Font.FontFamily.HELVETICA, 16, Font.BOLD, objProcessNameHeaderBGColour);
        Heading1 = new Font(Font.FontFamily.HELVETICA, 14, Font.BOLD, new BaseColor(0, 114, 198));
        Heading2 = new Font(Font.FontFamily.HELVETICA, 14, Font.BOLD);
        Heading3 = new Font(Font.FontFamily.HELVETICA, 12, Font.BOLD);
        // Only normalTextFont and tableContentFont follow the locale. Headings, table headers and
        // normalTextFontEng stay Helvetica because the loaded font is never applied to them.
        if(useEnglishFont){
            normalTextFont = new Font(Font.FontFamily.HELVETICA, 12, Font.NORMAL);
            tableContentFont = new Font(Font.FontFamily.HELVETICA, 14, Font.NORMAL);
        }  else {
            normalTextFont = new Font(baseFont, 18, Font.NORMAL);
            tableContentFont = new Font(baseFont, 15, Font.NORMAL);
        }
        normalTextFontEng = new Font(Font.FontFamily.HELVETICA, 14, Font.NORMAL);
        tableHeaderFont = new Font(Font.FontFamily.HELVETICA, 14, Font.NORMAL, new BaseColor(255, 255, 255));
        objTableHeaderBGColour = new BaseColor(0, 114, 198);
        // Stored by reference; nothing is read from it until createCaseSummaryPDF runs.
        caseSummaryXMLparser = parser;
    }

    /**
     * Used for chapter titles; iText's Chapter adds its own number prefix, so the title given here
     * holds only the text.
     */
    public Paragraph createHeading1(String headingtxt1) {
        Paragraph heading1 = new Paragraph(headingtxt1, Heading1);
        heading1.setAlignment(Element.ALIGN_LEFT);
        return heading1;
    }

    /**
     * Used for per-task section titles and the "Consolidated Task Status" section title.
     */
    public Paragraph createHeading2(String headingtxt2) {
        Paragraph heading2 = new Paragraph(headingtxt2, Heading2);
        heading2.setAlignment(Element.ALIGN_LEFT);
        return heading2;
    }

    public Paragraph createHeading3(String headingtxt3) {
        Paragraph heading3 = new Paragraph(headingtxt3, Heading3);
        heading3.setAlignment(Element.ALIGN_LEFT);
        return heading3;
    }

    /**
     * Body text paragraph in the locale-dependent font, indented 10pt from the left margin.
     */
    public Paragraph createNormalText(String txt) {
        Paragraph normalText = new Paragraph(txt, normalTextFont);
        normalText.setAlignment(Element.ALIGN_LEFT);
        normalText.setIndentationLeft(10);
        return normalText;
    }

    /**
     * Builds a fresh Helvetica 14 italic font on each call instead of a shared field, and indents
     * 10pt like createNormalText.
     */
    public Paragraph createItalicText(String txt) {
        Font italicFont = new Font(Font.FontFamily.HELVETICA, 14, Font.ITALIC);
        Paragraph italicText = new Paragraph(txt, italicFont);
        italicText.setAlignment(Element.ALIGN_LEFT);
        italicText.setFont(Heading1);
        italicText.setIndentationLeft(10);
        return italicText;
    }

    public Paragraph createUnderLineText(String txt) {
        Font underLineFont = new Font(Font.FontFamily.HELVETICA, 14, Font.UNDERLINE);
        Paragraph underLineText = new Paragraph(txt, underLineFont);
        underLineText.setAlignment(Element.ALIGN_LEFT);
        underLineText.setFont(Heading1);
        underLineText.setIndentationLeft(10);
        return underLineText;
    }

    public Paragraph createBoldItalicText(String txt) {
        Font boldItalicFont = new Font(Font.FontFamily.HELVETICA, 14, Font.BOLDITALIC);
        Paragraph boldItalicText = new Paragraph(txt, boldItalicFont);
        boldItalicText.setAlignment(Element.ALIGN_LEFT);
        boldItalicText.setFont(Heading1);
        boldItalicText.setIndentationLeft(10);
        return boldItalicText;
    }

    /**
     * Builds "key : value" with the key in Heading2 and the rest in normalTextFont. For example,
     * ("Goal", "Close claim") gives a bold "Goal" followed by " : Close claim". A null value is
     * concatenated as the text "null".
     */
    public Paragraph addKeyValueInParagraph(String key, String value) {
        Paragraph para = new Paragraph();
        Phrase phrase = new Phrase();
        phrase.add(new Chunk(key, Heading2));
        phrase.add(new Chunk(" : " + value, normalTextFont));
        para.add(phrase);
        return para;
    }

    /**
     * Every body cell goes through here, so a locale font loaded in the constructor reaches all
     * table data.
     */
    public Phrase createTableContent(String txt) {
        return new Phrase(txt, tableContentFont);
    }

    public Phrase createTableHeaderTxt(String txt) {
        return new Phrase(txt, tableHeaderFont);
    }

    /**
     * tableWidth is a percentage of the page content width, and every caller passes 100.
     * alignTable positions the table horizontally, and noOfColumns must match the length of the
     * widths array each caller later passes to setWidths.
     */
    public PdfPTable setTableStyle(int noOfColumns, int tableWidth, int alignTable) {
        PdfPTable pdfTable = new PdfPTable(noOfColumns);
        pdfTable.setHorizontalAlignment(alignTable);
        pdfTable.setWidthPercentage(tableWidth);
        pdfTable.getDefaultCell().setPadding(3);
        pdfTable.getDefaultCell().setBorderWidth(2);
        pdfTable.getDefaultCell().setHorizontalAlignment(Element.ALIGN_LEFT);
        pdfTable.getDefaultCell().setBackgroundColor(objTableHeaderBGColour);
        return pdfTable;
    }

    /**
     * Fresh body cell per call. Each cell is added to one table position, so callers request a new
     * one for every column of every row.
     */
    public PdfPCell setPdfTableCellStyle() {
        PdfPCell cell = new PdfPCell();
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setPaddingLeft(5);
        cell.setPaddingBottom(5);
        return cell;
    }

    /**
     * Fresh header cell per call, with the shared header background and the same padding as body
     * cells.
     */
    public PdfPCell setPdfTableHeaderCellStyle() {
        PdfPCell cell = new PdfPCell();
        cell.setGrayFill(0.9f);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setBackgroundColor(objTableHeaderBGColour);
        cell.setPaddingLeft(5);
        cell.setPaddingBottom(5);
        return cell;
    }

    /**
     * Centred title paragraph in processHeaderFont; later chunks added by the caller keep their
     * own fonts.
     */
    public Paragraph createProcessNameHeader(String headertxt) {
        Paragraph headerLabel = new Paragraph(headertxt, processHeaderFont);
        headerLabel.setAlignment(Element.ALIGN_CENTER);
        return headerLabel;
    }

    /**
     * Appends number paragraphs that each hold a single space, one visual blank line each; zero or
     * a negative count adds nothing.
     */
    private static void addEmptyLine(Paragraph paragraph, int number) {
        for (int i = 0; i < number; i++) {
            paragraph.add(new Paragraph(" "));
        }
    }

    /**
     * Creates docPath if needed, replaces docPath/reportName with a new file, and writes the whole
     * report in a fixed chapter order. The output stream is flushed and closed in finally even
     * when a step throws, but document.close is reached only when every step succeeds.
     */
    public void createCaseSummaryPDF(String docPath, String reportName) throws DocumentException, IOException {
        
        // The three title values are read before any file is touched.
        String processName = caseSummaryXMLparser.getValueOf("ProcessName");
        String caseId = caseSummaryXMLparser.getValueOf("CaseId");
        String strDate = caseSummaryXMLparser.getValueOf("DocumentGenerationDate");
        String strCaseSummaryReportFilePath = docPath;
        FileOutputStream out = null;
        // Post-incremented on each chapter creation, so numbers stay contiguous. For example, with
        // no members but some documents, Case Details is 1 and Case Documents is 2.
        int chapterNumber = 1;
        // Cursor offsets for the XMLParser element loops; endIndex is set to 0 and never changed
        // in this method, and every loop passes it as the last argument.
        int endIndex = 0, startAttrIndex = 0, endAttrIndex = 0;
        try {
            File reportFile = new File(strCaseSummaryReportFilePath);
            // Creates any missing parent directories; the mkdirs result is not checked, so a
            // failure shows up when the FileOutputStream below is opened.
            if (!(reportFile.exists() && reportFile.isDirectory())) {
                reportFile.mkdirs();
            }

            File actualDataFile = new File(reportFile, reportName);

            // An existing report of the same name is deleted first; FileOutputStream truncates an
            // existing file anyway, so a failed delete does not stop the write.
            if (actualDataFile.exists()) {
                boolean result = actualDataFile.delete();
                if (!result) {
                    result = true;
                }
            }

            out = new FileOutputStream(actualDataFile);
            Document document = new Document();
            // Custom page of 720 by 1100 points, with margins left 25, right 25, top 50 and bottom
            // 35.
            document.setPageSize(new Rectangle(720, 1100));
            document.setMargins(25, 25, 50, 35);
            PdfWriter objPdfWriter = PdfWriter.getInstance(document, out);
            // The page event is registered before document.open so it is attached for every page,
            // including the first.
            CaseSummaryCustomPageEvent objCaseSummaryCustomPageEvent = new CaseSummaryCustomPageEvent();
            objPdfWriter.setPageEvent(objCaseSummaryCustomPageEvent);
            document.open();
            document.newPage();
            Paragraph emptySpace = new Paragraph();

            // Ten blank lines push the title block down the first page.
            addEmptyLine(emptySpace, 10);
            document.add(emptySpace);

            // The title mixes three fonts: the fixed prefix in processHeaderFont, the process name
            // in the locale font, and the closing quote in Helvetica. A process named Claims
            // renders as Case Summary Report for 'Claims'.
            Paragraph mainHeader = createProcessNameHeader("Case Summary Report for '");
            mainHeader.add(new Chunk(processName, normalTextFont));
            mainHeader.add(new Chunk("'", normalTextFontEng));
            mainHeader.setAlignment(Element.ALIGN_CENTER);
            document.add(mainHeader);

            emptySpace = new Paragraph();
            addEmptyLine(emptySpace, 4);
            document.add(emptySpace);

            // The label is Helvetica and the case ID chunk uses the locale font, giving "Case ID:
            // <id>".
            StringBuilder strProcessDetails = new StringBuilder("Case ID");
            strProcessDetails.append(": ");
            Paragraph headerLabel = new Paragraph(strProcessDetails.toString(), normalTextFontEng);
            headerLabel.add(new Chunk(caseId, normalTextFont));
            headerLabel.setAlignment(Element.ALIGN_CENTER);
            document.add(headerLabel);

            // The date is appended into the label string itself, so the whole "Created On :
            // <date>" line is Helvetica.
            strProcessDetails = new StringBuilder("Created On").append(" : ").append(strDate);
            headerLabel = new Paragraph(strProcessDetails.toString(), normalTextFontEng);
            headerLabel.setAlignment(Element.ALIGN_CENTER);
            document.add(headerLabel);

            //Create chapters for Case Summary
            //Chapter:"Case Details" in case summary
            Chapter caseDetailsChapter;
            // Case Details is created unconditionally, so it is always chapter 1.
            caseDetailsChapter = new Chapter(createHeading1("Case Details"), chapterNumber++);
            // Case details are read from the root parser, not from a sub-parser.
            CaseDetailsClass caseDetailsObject = createCaseDetailsObject(caseSummaryXMLparser);
            generateCaseDetailsChapter(caseDetailsChapter, caseDetailsObject);
            document.add(caseDetailsChapter);

            //Chapter:"Case Members" in case summary
            XMLParser caseMembersXML = new XMLParser(caseSummaryXMLparser.getValueOf("CaseMembers"));
            // CaseMembers text is wrapped in its own parser. The chapter appears only when at
            // least one CaseMember block is counted, and generateCaseManagerChapter then reads the
            // members from this same parser.
            int noOfFields = caseMembersXML.getNoOfFields(CONST_CASE_MEMBER, 0, 0);
            if (noOfFields > 0) {
                Chapter caseManagerChapter = new Chapter(createHeading1("Case Members"), chapterNumber++);
                generateCaseManagerChapter(caseManagerChapter, caseMembersXML);
                document.add(caseManagerChapter);
            }

            // Task documents are read before case documents so each case document can be labelled
            // with where it was added; the map goes from DocumentIndex to AddedAt.
            XMLParser taskDocumentXML = new XMLParser(caseSummaryXMLparser.getValueOf("TaskDocuments"));
            int noOfTaskDocuments = taskDocumentXML.getNoOfFields(CONST_TASK_DOCUMENT);
            // A DocumentIndex that appears twice keeps the AddedAt of its last occurrence.
            HashMap<String, String> taskDocumentsMap = new HashMap<>();
            if (noOfTaskDocuments > 0) {
                // Cursors are reset because each loop walks a different parser from offset 0.
                endIndex = 0;
                startAttrIndex = 0;
                endAttrIndex = 0;
                for (int j = 0; j < noOfTaskDocuments; j++) {
                    // The end offset of the previous TaskDocument is passed as the search start
                    // for the next one, so each pass moves on to the following block.
                    startAttrIndex = taskDocumentXML.getStartIndex(CONST_TASK_DOCUMENT, endAttrIndex, endIndex);
                    endAttrIndex = taskDocumentXML.getEndIndex(CONST_TASK_DOCUMENT, startAttrIndex, endIndex);

                    // Both the key and the value are trimmed, matching the trimmed DocumentIndex
                    // read for case documents at the lookup below.
                    String documentIndex = (taskDocumentXML.getValueOf(CONST_DOCUMENT_INDEX, startAttrIndex, endAttrIndex)).trim();
                    String AddedAt = (taskDocumentXML.getValueOf(CONST_ADDED_AT, startAttrIndex, endAttrIndex)).trim();
                    taskDocumentsMap.put(documentIndex, AddedAt);
                }
            }

            //Chapter:"Case Document" in case summary
            XMLParser caseDocumentXML = new XMLParser(caseSummaryXMLparser.getValueOf("CaseDocuments"));
            // Counts Document blocks inside CaseDocuments; with none, the chapter is skipped and
            // chapterNumber is not advanced.
            int noOfDocuments = caseDocumentXML.getNoOfFields(CONST_DOCUMENT);
            endIndex = 0;
            startAttrIndex = 0;
            endAttrIndex = 0;
            if (noOfDocuments > 0) {
                Chapter caseDocumentChapter = new Chapter(createHeading1("Case Documents"), chapterNumber++);
                ArrayList<CaseDocumentsClass> caseDocumentObjectList = new ArrayList<>();
                for (int j = 0; j < noOfDocuments; j++) {
                    // Same cursor pattern as the task-document loop, over the case-document
                    // parser.
                    startAttrIndex = caseDocumentXML.getStartIndex(CONST_DOCUMENT, endAttrIndex, endIndex);
                    endAttrIndex = caseDocumentXML.getEndIndex(CONST_DOCUMENT, startAttrIndex, endIndex);
                    String documentName = (caseDocumentXML.getValueOf("DocumentName", startAttrIndex, endAttrIndex)).trim();
                    String documentIndex = (caseDocumentXML.getValueOf(CONST_DOCUMENT_INDEX, startAttrIndex, endAttrIndex)).trim();
                    String documentAddedBy = (caseDocumentXML.getValueOf("Author", startAttrIndex, endAttrIndex)).trim();
                    String documentType = (caseDocumentXML.getValueOf("DocumentType", startAttrIndex, endAttrIndex)).trim();
                    String createdDateTime = (caseDocumentXML.getValueOf("CreationDateTime", startAttrIndex, endAttrIndex)).trim();
                    // Example: a document with index "12" whose TaskDocuments entry has AddedAt
                    // "Review" shows "Review"; an index not in the map shows "Case".
                    String documentAddedAt = taskDocumentsMap.containsKey(documentIndex) ? taskDocumentsMap.get(documentIndex) : "Case";

                    // DocumentIndex is used only for the lookup above and is not stored in the
                    // value object.
                    CaseDocumentsClass caseDocument = new CaseDocumentsClass(documentName, documentAddedBy, documentType, createdDateTime, documentAddedAt);
                    caseDocumentObjectList.add(caseDocument);
                }
                // List order follows the order of the XML, so table rows keep the XML order.
                generateCaseDocumentsChapter(caseDocumentChapter, caseDocumentObjectList);
                document.add(caseDocumentChapter);
            }

            //Chapter:"Initiated Tasks" in case summary
            XMLParser taskDataXML = new XMLParser(caseSummaryXMLparser.getValueOf("TaskData"));
            // TaskData is parsed once and reused for the initiated, completed, revoked and
            // uninitiated groups; each group's inner text gets its own parser.
            XMLParser initiatedTasksXML = new XMLParser(taskDataXML.getValueOf("InitiatedTask"));
            // Each TaskDetails block is one initiated task; with none, no chapter is created.
            int noOfInitiatedTasks = initiatedTasksXML.getNoOfFields(CONST_TASK_DETAILS);
            endIndex = 0;
            startAttrIndex = 0;
            endAttrIndex = 0;
            if (noOfInitiatedTasks > 0) {
                Chapter tasksChapter = new Chapter(createHeading1("Initiated Tasks"), chapterNumber++);
                ArrayList<InitiatedTaskClass> initiatedTaskList = new ArrayList<>();
                for (int j = 0; j < noOfInitiatedTasks; j++) {
                    startAttrIndex = initiatedTasksXML.getStartIndex(CONST_TASK_DETAILS, endAttrIndex, endIndex);
                    endAttrIndex = initiatedTasksXML.getEndIndex(CONST_TASK_DETAILS, startAttrIndex, endIndex);
                    // Task fields are trimmed, while the TaskForm variable names and values read
                    // below are not.
                    String taskName = (initiatedTasksXML.getValueOf(CONST_TASK_NAME, startAttrIndex, endAttrIndex)).trim();
                    String goal = (initiatedTasksXML.getValueOf("Goal", startAttrIndex, endAttrIndex)).trim();
                    String instructions = (initiatedTasksXML.getValueOf("Instruction", startAttrIndex, endAttrIndex)).trim();
                    String initiatedBy = (initiatedTasksXML.getValueOf("TaskInitiatedBy", startAttrIndex, endAttrIndex)).trim();
                    String assignedTo = (initiatedTasksXML.getValueOf("TaskAssignedTo", startAttrIndex, endAttrIndex)).trim();
                    String initiatedOn = (initiatedTasksXML.getValueOf("TaskInitiatedOn", startAttrIndex, endAttrIndex)).trim();
                    String dueDate = (initiatedTasksXML.getValueOf("TaskDueDate", startAttrIndex, endAttrIndex)).trim();

                    // Each task's TaskForm gets its own parser and cursor set, so the inner loop
                    // does not move the outer task cursors.
                    XMLParser taskFormXML = new XMLParser(initiatedTasksXML.getValueOf("TaskForm", startAttrIndex, endAttrIndex));
                    int noOfVariables = taskFormXML.getNoOfFields(CONST_TEMPLATEFIELD);
                    int endIndexFields = 0;
                    int startAttrIndexFields = 0;
                    int endAttrIndexFields = 0;
                    // LinkedHashMap keeps the form's field order for the table. A repeated
                    // variable name keeps its first position but takes the last value.
                    LinkedHashMap<String, String> variableValueMap = new LinkedHashMap<>();
                    if (noOfVariables > 0) {
                        for (int vCount = 0; vCount < noOfVariables; vCount++) {
                            startAttrIndexFields = taskFormXML.getStartIndex(CONST_TEMPLATEFIELD, endAttrIndexFields, endIndexFields);
                            endAttrIndexFields = taskFormXML.getEndIndex(CONST_TEMPLATEFIELD, startAttrIndexFields, endIndexFields);
                            String taskVariableName = taskFormXML.getValueOf("TaskVariableName", startAttrIndexFields, endAttrIndexFields);
                            String taskVariableValue = taskFormXML.getValueOf("VariableValue", startAttrIndexFields, endAttrIndexFields);
                            // Entity text in values is decoded before display, so for example "Tom
                            // &amp; Jerry" is shown as Tom & Jerry.
                            taskVariableValue = handleSpecialCharInXml(taskVariableValue, false);
                            variableValueMap.put(taskVariableName, taskVariableValue);
                        }
                    }

                    // One value object per TaskDetails block, carrying the per-task variable map
                    // built just above.
                    InitiatedTaskClass initiatedTask = new InitiatedTaskClass(taskName, goal, instructions, initiatedBy, assignedTo, initiatedOn, dueDate, variableValueMap);
                    initiatedTaskList.add(initiatedTask);
                }
                generateInitiatedTaskChapter(tasksChapter, initiatedTaskList);
                document.add(tasksChapter);
            }

            //Chapter:"Completed Tasks" in case summary
            XMLParser completedTasksXML = new XMLParser(taskDataXML.getValueOf(CONST_COMPLETED_TASK));
            // Same structure as initiated tasks, plus TaskCompletionDate.
            int noOfCompletedTasks = completedTasksXML.getNoOfFields(CONST_TASK_DETAILS);
            endIndex = 0;
            startAttrIndex = 0;
            endAttrIndex = 0;
            if (noOfCompletedTasks > 0) {
                Chapter tasksChapter = new Chapter(createHeading1("Completed Tasks"), chapterNumber++);
                ArrayList<CompletedTasksClass> completedTaskList = new ArrayList<>();
                for (int j = 0; j < noOfCompletedTasks; j++) {
                    startAttrIndex = completedTasksXML.getStartIndex(CONST_TASK_DETAILS, endAttrIndex, endIndex);
                    endAttrIndex = completedTasksXML.getEndIndex(CONST_TASK_DETAILS, startAttrIndex, endIndex);
                    String taskName = (completedTasksXML.getValueOf(CONST_TASK_NAME, startAttrIndex, endAttrIndex)).trim();
                    String goal = (completedTasksXML.getValueOf("Goal", startAttrIndex, endAttrIndex)).trim();
                    String instructions = (completedTasksXML.getValueOf("Instruction", startAttrIndex, endAttrIndex)).trim();
                    String initiatedBy = (completedTasksXML.getValueOf("TaskInitiatedBy", startAttrIndex, endAttrIndex)).trim();
                    String assignedTo = (completedTasksXML.getValueOf("TaskAssignedTo", startAttrIndex, endAttrIndex)).trim();
                    String initiatedOn = (completedTasksXML.getValueOf("TaskInitiatedOn", startAttrIndex, endAttrIndex)).trim();
                    String dueDate = (completedTasksXML.getValueOf("TaskDueDate", startAttrIndex, endAttrIndex)).trim();
                    // Read only for completed tasks; initiated tasks have no completion field.
                    String completionDate = (completedTasksXML.getValueOf("TaskCompletionDate", startAttrIndex, endAttrIndex)).trim();

                    // Per-task form parser with independent cursors, as in the initiated-task
                    // loop.
                    XMLParser taskFormXML = new XMLParser(completedTasksXML.getValueOf("TaskForm", startAttrIndex, endAttrIndex));
                    int noOfVariables = taskFormXML.getNoOfFields(CONST_TEMPLATEFIELD);
                    int endIndexFields = 0;
                    int startAttrIndexFields = 0;
                    int endAttrIndexFields = 0;
                    LinkedHashMap<String, String> variableValueMap = new LinkedHashMap<>();
                    if (noOfVariables > 0) {
                        for (int vCount = 0; vCount < noOfVariables; vCount++) {
                            startAttrIndexFields = taskFormXML.getStartIndex(CONST_TEMPLATEFIELD, endAttrIndexFields, endIndexFields);
                            endAttrIndexFields = taskFormXML.getEndIndex(CONST_TEMPLATEFIELD, startAttrIndexFields, endIndexFields);
                            String taskVariableName = taskFormXML.getValueOf("TaskVariableName", startAttrIndexFields, endAttrIndexFields);
                            String taskVariableValue = taskFormXML.getValueOf("VariableValue", startAttrIndexFields, endAttrIndexFields);
                            taskVariableValue = handleSpecialCharInXml(taskVariableValue, false);
                            variableValueMap.put(taskVariableName, taskVariableValue);
                        }
                    }

                    // completionDate is passed before dueDate here, unlike the order the values
                    // were read in; edits must keep this order aligned with the
                    // CompletedTasksClass constructor.
                    CompletedTasksClass completedTask = new CompletedTasksClass(taskName, goal, instructions, initiatedBy, assignedTo, initiatedOn, completionDate, dueDate, variableValueMap);
                    completedTaskList.add(completedTask);
                }
                // Completed tasks are rendered by generateTaskChapter, which also prints the
                // completion fields.
                generateTaskChapter(tasksChapter, completedTaskList);
                document.add(tasksChapter);
            }

            //Chapter:"Revoked Tasks" in case summary
            XMLParser revokedTasksXML = new XMLParser(taskDataXML.getValueOf(CONST_REVOKED_TASK));
            // Revoked tasks carry no TaskForm, so no variable table is built for them.
            int noOfRevokedTasks = revokedTasksXML.getNoOfFields(CONST_TASK_DETAILS);
            endIndex = 0;
            startAttrIndex = 0;
            endAttrIndex = 0;
            if (noOfRevokedTasks > 0) {
                Chapter revokedChapter = new Chapter(createHeading1("Revoked Tasks"), chapterNumber++);
                ArrayList<RevokedTasksClass> revokedChapterList = new ArrayList<>();
                for (int j = 0; j < noOfRevokedTasks; j++) {
                    startAttrIndex = revokedTasksXML.getStartIndex(CONST_TASK_DETAILS, endAttrIndex, endIndex);
                    endAttrIndex = revokedTasksXML.getEndIndex(CONST_TASK_DETAILS, startAttrIndex, endIndex);
                    String taskName = (revokedTasksXML.getValueOf(CONST_TASK_NAME, startAttrIndex, endAttrIndex)).trim();
                    String revokedBy = (revokedTasksXML.getValueOf("RevokedBy", startAttrIndex, endAttrIndex)).trim();
                    String revokedDateTime = (revokedTasksXML.getValueOf("RevokedDateTime", startAttrIndex, endAttrIndex)).trim();
                    String revokedFrom = (revokedTasksXML.getValueOf("RevokedFrom", startAttrIndex, endAttrIndex)).trim();
                    String revokeComments = (revokedTasksXML.getValueOf("Comments", startAttrIndex, endAttrIndex)).trim();

                    // Constructor order is name, revokedBy, revokedDateTime, revokedFrom,
                    // comments; the revoked table shows every field except revokedFrom.
                    RevokedTasksClass revokedTask = new RevokedTasksClass(taskName, revokedBy, revokedDateTime, revokedFrom, revokeComments);
                    revokedChapterList.add(revokedTask);
                }
                generateRevokedChapter(revokedChapter, revokedChapterList);
                document.add(revokedChapter);
            }

            //Chapter:"Uninitiated Tasks" in case summary
            XMLParser uninitiatedTasksXML = new XMLParser(taskDataXML.getValueOf(CONST_UNINITIATED_TASK));
            // Only the TaskName of each uninitiated task is read.
            int noOfUninitiatedTasks = uninitiatedTasksXML.getNoOfFields(CONST_TASK_DETAILS);
            endIndex = 0;
            startAttrIndex = 0;
            endAttrIndex = 0;
            if (noOfUninitiatedTasks > 0) {
                Chapter uninitiatedTasksChapter = new Chapter(createHeading1("Uninitiated Tasks"), chapterNumber++);
                // Task name maps to a fixed "Ready" status. Duplicate names collapse into one row,
                // and row order follows HashMap iteration rather than XML order.
                HashMap<String, String> uninitiatedTaskMap = new HashMap<>();
                for (int j = 0; j < noOfUninitiatedTasks; j++) {
                    startAttrIndex = uninitiatedTasksXML.getStartIndex(CONST_TASK_DETAILS, endAttrIndex, endIndex);
                    endAttrIndex = uninitiatedTasksXML.getEndIndex(CONST_TASK_DETAILS, startAttrIndex, endIndex);
                    String taskName = (uninitiatedTasksXML.getValueOf(CONST_TASK_NAME, startAttrIndex, endAttrIndex)).trim();
                    uninitiatedTaskMap.put(taskName, "Ready");
                }
                generateUninitiatedTaskChapter(uninitiatedTasksChapter, uninitiatedTaskMap);
                document.add(uninitiatedTasksChapter);
            }

            // Closing the Document finishes the PDF; if an earlier step throws, this is skipped
            // and only the stream is closed in finally.
            document.close();
        } finally {
            // Runs on success and failure, so the file handle is released even when a chapter
            // throws.
            if (out != null) {
                out.flush();
                out.close();
                out = null;
            }
        }
    }

    /* Builds the case details (managers and consolidated task status) from the case summary XML */
    private CaseDetailsClass createCaseDetailsObject(XMLParser caseSummaryXML) {
        // CaseExitTime is what the report shows as the case closure date.
        String caseId = caseSummaryXML.getValueOf("CaseId");
        String caseEntryDateTime = caseSummaryXML.getValueOf("CaseEntryDateTime");
        String caseClosureDate = caseSummaryXML.getValueOf("CaseExitTime");
        // Task status rows come from the CaseVisualization block rather than from TaskData.
        XMLParser caseVisualization = new XMLParser(caseSummaryXML.getValueOf("CaseVisualization"));
        int startIndex = 0, endIndex = 0;
        int endAttrIndex = 0, startAttrIndex = 0;
        // CaseManager blocks are counted and walked on the root parser directly, with both offsets
        // at 0.
        int noOfCaseManagers = caseSummaryXML.getNoOfFields(CONST_CASE_MANAGER, startIndex, endIndex);
        // Stays null when there are no managers; generateCaseDetailsChapter checks for null before
        // iterating.
        ArrayList<LinkedHashMap<String, String>> managerList = null;
        if (noOfCaseManagers > 0) {
            managerList = new ArrayList<>();
            for (int j = 0; j < noOfCaseManagers; j++) {
                // Each manager becomes a one-entry map from name to "from - to". For example, Name
                // "Ann", FromDate "F" and ToDate "T" give Ann mapped to "F - T", and an empty
                // ToDate gives "F - ".
                LinkedHashMap<String, String> caseManagers = new LinkedHashMap<>();
                startAttrIndex = caseSummaryXML.getStartIndex(CONST_CASE_MANAGER, endAttrIndex, endIndex);
                endAttrIndex = caseSummaryXML.getEndIndex(CONST_CASE_MANAGER, startAttrIndex, endIndex);
                String managerName = (caseSummaryXML.getValueOf("Name", startAttrIndex, endAttrIndex)).trim();
                String fromDate = (caseSummaryXML.getValueOf("FromDate", startAttrIndex, endAttrIndex)).trim();
                String toDate = (caseSummaryXML.getValueOf("ToDate", startAttrIndex, endAttrIndex)).trim();
                String value = fromDate + " - " + toDate;
                caseManagers.put(managerName, value);
                managerList.add(caseManagers);
            }
        }

        // Cursors are reset before walking the CaseVisualization parser, which has its own
        // offsets.
        startIndex = 0;
        endIndex = 0;
        endAttrIndex = 0;
        startAttrIndex = 0;
        // Stays null when all four status counts are zero, so the status table then has only its
        // header row.
        ArrayList<TaskStatusSummary> taskStatusSummaryList = null;
        int noOfCompletedTask = caseVisualization.getNoOfFields(CONST_COMPLETED_TASK, startIndex, endIndex);
        int noOfRevokedTask = caseVisualization.getNoOfFields(CONST_REVOKED_TASK, startIndex, endIndex);
        int noOfUninitiatedTask = caseVisualization.getNoOfFields(CONST_UNINITIATED_TASK, startIndex, endIndex);
        // All four counts are taken up front with the cursors at 0, before any loop moves them.
        int noOfInitiatedTask = caseVisualization.getNoOfFields(CONST_INITIATED_TASK, startIndex, endIndex);

        if ((noOfRevokedTask + noOfUninitiatedTask + noOfInitiatedTask + noOfCompletedTask) > 0) {
            taskStatusSummaryList = new ArrayList<>();

            // Groups are appended completed, then initiated, revoked and uninitiated, which fixes
            // the row order of the consolidated status table.
            if (noOfCompletedTask > 0) {
                for (int j = 0; j < noOfCompletedTask; j++) {
                    startAttrIndex = caseVisualization.getStartIndex(CONST_COMPLETED_TASK, endAttrIndex, endIndex);
                    endAttrIndex = caseVisualization.getEndIndex(CONST_COMPLETED_TASK, startAttrIndex, endIndex);
                    String taskName = (caseVisualization.getValueOf("TaskName", startAttrIndex, endAttrIndex)).trim();
                    // Each group attaches a fixed int code: 3 for completed, 2 for initiated, 4
                    // for revoked and 1 for uninitiated. The table shows whatever getTaskStatus
                    // returns for it.
                    int taskStatus = 3;
                    String completedDateTime = (caseVisualization.getValueOf("CompletedDateTime", startAttrIndex, endAttrIndex)).trim();
                    // The assignee of a completed task is read from the AssignedTo tag.
                    String completedBy = (caseVisualization.getValueOf("AssignedTo", startAttrIndex, endAttrIndex)).trim();
                    TaskStatusSummary completedTask = new TaskStatusSummary(taskName, taskStatus, completedDateTime, completedBy);
                    taskStatusSummaryList.add(completedTask);
                }
            }

            // The end cursor is reset before each new tag so the search starts at the beginning
            // again; startAttrIndex is always overwritten before use.
            endIndex = 0;
            endAttrIndex = 0;
            if (noOfInitiatedTask > 0) {
                for (int j = 0; j < noOfInitiatedTask; j++) {
                    startAttrIndex = caseVisualization.getStartIndex(CONST_INITIATED_TASK, endAttrIndex, endIndex);
                    endAttrIndex = caseVisualization.getEndIndex(CONST_INITIATED_TASK, startAttrIndex, endIndex);
                    String taskName = (caseVisualization.getValueOf("TaskName", startAttrIndex, endAttrIndex)).trim();
                    int taskStatus = 2;
                    // The date for an initiated task comes from InitiatedDate.
                    String initiatedDateTime = (caseVisualization.getValueOf("InitiatedDate", startAttrIndex, endAttrIndex)).trim();
                    String assignedTo = (caseVisualization.getValueOf("AssignedTo", startAttrIndex, endAttrIndex)).trim();
                    TaskStatusSummary initiatedTask = new TaskStatusSummary(taskName, taskStatus, initiatedDateTime, assignedTo);
                    taskStatusSummaryList.add(initiatedTask);
                }
            }

            endIndex = 0;
            endAttrIndex = 0;
            if (noOfRevokedTask > 0) {
                for (int j = 0; j < noOfRevokedTask; j++) {
                    startAttrIndex = caseVisualization.getStartIndex(CONST_REVOKED_TASK, endAttrIndex, endIndex);
                    endAttrIndex = caseVisualization.getEndIndex(CONST_REVOKED_TASK, startAttrIndex, endIndex);
                    String taskName = (caseVisualization.getValueOf(CONST_TASK_NAME, startAttrIndex, endAttrIndex)).trim();
                    int taskStatus = 4;
                    // The date for a revoked task comes from RevokedDate, and its user from
                    // AssignedTo.
                    String revokedDateTime = (caseVisualization.getValueOf("RevokedDate", startAttrIndex, endAttrIndex)).trim();
                    String revokedBy = (caseVisualization.getValueOf("AssignedTo", startAttrIndex, endAttrIndex)).trim();
                    TaskStatusSummary revokedTask = new TaskStatusSummary(taskName, taskStatus, revokedDateTime, revokedBy);
                    taskStatusSummaryList.add(revokedTask);
                }
            }
            endIndex = 0;
            endAttrIndex = 0;
            if (noOfUninitiatedTask > 0) {
                for (int j = 0; j < noOfUninitiatedTask; j++) {
                    startAttrIndex = caseVisualization.getStartIndex(CONST_UNINITIATED_TASK, endAttrIndex, endIndex);
                    endAttrIndex = caseVisualization.getEndIndex(CONST_UNINITIATED_TASK, startAttrIndex, endIndex);
                    String taskName = (caseVisualization.getValueOf(CONST_TASK_NAME, startAttrIndex, endAttrIndex)).trim();
                    int taskStatus = 1;
                    // Uninitiated tasks have neither a date nor an assignee, so both are passed as
                    // null.
                    TaskStatusSummary uninitatedTask = new TaskStatusSummary(taskName, taskStatus, null, null);
                    taskStatusSummaryList.add(uninitatedTask);
                }
            }
        }

        // The closure date is the fourth argument, after the manager list.
        return new CaseDetailsClass(caseId, caseEntryDateTime, managerList, caseClosureDate, taskStatusSummaryList);
    }

    /**
     * Lays out case ID, entry time, managers and closure date as unnumbered sections, then a
     * five-column status table inside a "Consolidated Task Status" section.
     */
    public void generateCaseDetailsChapter(Chapter caseDetailsChapter, CaseDetailsClass caseDetailsObject) throws DocumentException {
        // This blank paragraph is added at the chapter start and again before the table.
        Paragraph emptySpace = new Paragraph();
        addEmptyLine(emptySpace, 1);
        caseDetailsChapter.add(emptySpace);

        Paragraph caseIdparagraph = addKeyValueInParagraph("Case ID", caseDetailsObject.getCaseId());
        // Number depth 0 gives these sections no number prefix, so they read as plain key/value
        // lines.
        caseDetailsChapter.addSection(caseIdparagraph, 0);

        Paragraph caseEDTparagraph = addKeyValueInParagraph("Case Entry Date Time", caseDetailsObject.getCaseEntryDateTime());
        caseDetailsChapter.addSection(caseEDTparagraph, 0);

        // Label-only line; its value is a single space, and each manager is listed in its own
        // section after it.
        Paragraph caseManagerParagraph = addKeyValueInParagraph("Case Managers", " ");
        caseDetailsChapter.addSection(caseManagerParagraph, 0);
        ArrayList<LinkedHashMap<String, String>> caseManagers = caseDetailsObject.getCaseManagers();
        // With a null or empty list only the label is printed.
        if (caseManagers != null && !caseManagers.isEmpty()) {
            for (int i = 0; i < caseManagers.size(); i++) {
                LinkedHashMap<String, String> caseManagerInfo = caseManagers.get(i);
                Iterator iterator = caseManagerInfo.entrySet().iterator();
                Paragraph caseManager = new Paragraph();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> pair = (Map.Entry<String, String>) iterator.next();
                    Phrase managerPhrase = new Phrase();
                    // A tab indent followed by "name,from - to", for example Ann,F - T.
                    managerPhrase.add(Chunk.TABBING);
                    managerPhrase.add(new Chunk(pair.getKey(), normalTextFont));
                    managerPhrase.add(new Chunk("," + pair.getValue(), normalTextFont));
                    caseManager.add(managerPhrase);
                }
                caseDetailsChapter.addSection(caseManager, 0);
            }
        }

        Paragraph caseClosureDateParagraph = addKeyValueInParagraph("Case Closure Date", caseDetailsObject.getCaseClosureDate());
        caseDetailsChapter.addSection(caseClosureDateParagraph, 0);

        Paragraph caseVisualizationParagraph = createHeading2("Consolidated Task Status");
        // The returned Section is kept so the table is placed under this heading and not at the
        // end of the chapter.
        Section caseVisualization = caseDetailsChapter.addSection(caseVisualizationParagraph, 0);

        // Relative widths 10:20:20:20:20 sum to 90, so the serial column gets 1/9 of the table
        // width and each other column 2/9.
        PdfPTable dataVariableTable = setTableStyle(5, 100, Element.ALIGN_LEFT);
        int[] dataVariablewidth = {10, 20, 20, 20, 20};
        dataVariableTable.setWidths(dataVariablewidth);
        // PdfPTable fills cells row by row, so these five header cells must be added in column
        // order before any data cell.
        PdfPCell documentHeaderCell = setPdfTableHeaderCellStyle();
        documentHeaderCell.addElement(createTableHeaderTxt("S. No."));
        dataVariableTable.addCell(documentHeaderCell);
        documentHeaderCell = setPdfTableHeaderCellStyle();
        documentHeaderCell.addElement(createTableHeaderTxt("Task"));
        dataVariableTable.addCell(documentHeaderCell);
        documentHeaderCell = setPdfTableHeaderCellStyle();
        documentHeaderCell.addElement(createTableHeaderTxt("Status"));
        dataVariableTable.addCell(documentHeaderCell);
        documentHeaderCell = setPdfTableHeaderCellStyle();
        documentHeaderCell.addElement(createTableHeaderTxt("Date"));
        dataVariableTable.addCell(documentHeaderCell);
        documentHeaderCell = setPdfTableHeaderCellStyle();
        documentHeaderCell.addElement(createTableHeaderTxt("Assignee"));
        dataVariableTable.addCell(documentHeaderCell);

        ArrayList<TaskStatusSummary> taskStatusList = caseDetailsObject.getTaskSummaryList();

        // Each status entry adds exactly five cells, which keeps the rows aligned with the five
        // columns.
        if (taskStatusList != null && !taskStatusList.isEmpty()) {
            for (int iCount = 0; iCount < taskStatusList.size(); iCount++) {
                TaskStatusSummary taskStatus = taskStatusList.get(iCount);
                PdfPCell tableContent = setPdfTableCellStyle();
                // The serial number is 1-based: the first entry shows 1.
                tableContent.addElement(createTableContent(String.valueOf(iCount + 1)));
                dataVariableTable.addCell(tableContent);

                tableContent = setPdfTableCellStyle();
                tableContent.addElement(createTableContent(taskStatus.getTaskName()));
                dataVariableTable.addCell(tableContent);

                tableContent = setPdfTableCellStyle();
                // The status column shows the text TaskStatusSummary produces for the code set in
                // createCaseDetailsObject.
                tableContent.addElement(createTableContent(taskStatus.getTaskStatus()));
                dataVariableTable.addCell(tableContent);

                tableContent = setPdfTableCellStyle();
                tableContent.addElement(createTableContent(taskStatus.getActionDate()));
                dataVariableTable.addCell(tableContent);

                tableContent = setPdfTableCellStyle();
                tableContent.addElement(createTableContent(taskStatus.getUserAssigned()));
                dataVariableTable.addCell(tableContent);
            }
        }
        caseVisualization.add(emptySpace);
        // The table is added to the status section and not directly to the chapter, so it follows
        // the section heading.
        caseVisualization.add(dataVariableTable);
    }

    /**
     * Each completed task gets a blank line and a numbered subsection holding key/value lines,
     * plus a three-column variable table when the task has form variables.
     */
    public void generateTaskChapter(Chapter tasksChapter, List<CompletedTasksClass> completedTasksList) throws DocumentException {
        Iterator<CompletedTasksClass> iter = completedTasksList.iterator();
        while (iter.hasNext()) {
            Paragraph emptySpace = new Paragraph();
            addEmptyLine(emptySpace, 1);
            tasksChapter.add(emptySpace);
            CompletedTasksClass completedTaskObject = iter.next();
            Paragraph completedTaskparagraph = createHeading2(completedTaskObject.getTaskName());
            // The blank line is appended inside the heading paragraph, which spaces the task title
            // from its details.
            addEmptyLine(completedTaskparagraph, 1);
            // Without an explicit depth, iText numbers this subsection one level below the
            // chapter. For example, the second task in chapter 5 is titled 5.2.
            Section completedTaskSec = tasksChapter.addSection(completedTaskparagraph);

            String taskInstructions = completedTaskObject.getInstructions();
            // Instructions and goal appear only when non-null and non-empty; the other five fields
            // are always printed, even when blank.
            if (taskInstructions != null && !"".equals(taskInstructions)) {
                Paragraph taskInstructionsParagraph = addKeyValueInParagraph("Instructions", taskInstructions);
                completedTaskSec.addSection(taskInstructionsParagraph, 0);
            }

            String taskGoal = completedTaskObject.getGoal();
            if (taskGoal != null && !"".equals(taskGoal)) {
                Paragraph taskGoalPara = addKeyValueInParagraph("Goal", taskGoal);
                completedTaskSec.addSection(taskGoalPara, 0);
            }

            Paragraph taskInitiatedBy = addKeyValueInParagraph("Initiated by", completedTaskObject.getInitiatedBy());
            completedTaskSec.addSection(taskInitiatedBy, 0);

            Paragraph initiatedDateTime = addKeyValueInParagraph("Initiated on", completedTaskObject.getInitiatedDateTime());
            completedTaskSec.addSection(initiatedDateTime, 0);

            Paragraph taskDueDateTime = addKeyValueInParagraph("Task Due Date", completedTaskObject.getTaskDueDate());
            completedTaskSec.addSection(taskDueDateTime, 0);

            // "Completed by" comes from getCompletedBy on the value object, which was built from
            // the task's TaskAssignedTo value.
            Paragraph completedBy = addKeyValueInParagraph("Completed by", completedTaskObject.getCompletedBy());
            completedTaskSec.addSection(completedBy, 0);

            Paragraph completedDateTime = addKeyValueInParagraph("Completed on", completedTaskObject.getCompletedDateTime());
            completedTaskSec.addSection(completedDateTime, 0);

            // The cast needs a HashMap; the maps built in createCaseSummaryPDF are LinkedHashMap,
            // a HashMap subclass, and iteration keeps their insertion order.
            HashMap<String, String> variableValueMap = (HashMap<String, String>) completedTaskObject.getVariableValueMap();

            // Tasks without form variables get no table.
            if (!variableValueMap.isEmpty()) {
                PdfPTable dataVariableTable = setTableStyle(3, 100, Element.ALIGN_LEFT);
                // Widths 10:30:60 sum to 100, so the columns take 10%, 30% and 60% of the table
                // width.
                int[] dataVariablewidth = {10, 30, 60};
                dataVariableTable.setWidths(dataVariablewidth);
                PdfPCell documentHeaderCell = setPdfTableHeaderCellStyle();
                documentHeaderCell.addElement(createTableHeaderTxt("S No"));
                dataVariableTable.addCell(documentHeaderCell);
                documentHeaderCell = setPdfTableHeaderCellStyle();
                documentHeaderCell.addElement(createTableHeaderTxt("Variable Name"));
                dataVariableTable.addCell(documentHeaderCell);
                documentHeaderCell = setPdfTableHeaderCellStyle();
                documentHeaderCell.addElement(createTableHeaderTxt("Value"));
                dataVariableTable.addCell(documentHeaderCell);
                Iterator variableValueMapIterator = variableValueMap.entrySet().iterator();

                // iCount is incremented before it is written, so the serial numbers start at 1.
                int iCount = 0;
                while (variableValueMapIterator.hasNext()) {
                    Map.Entry<String, String> pair = (Map.Entry<String, String>) variableValueMapIterator.next();
                    String variableName = pair.getKey();
                    String variableValue = pair.getValue();
                    // A null value is shown as an empty cell text.
                    if (variableValue == null) {
                        variableValue = "";
                    }
                    PdfPCell tableContent = setPdfTableCellStyle();
                    iCount++;
                    tableContent.addElement(createTableContent(String.valueOf(iCount)));
                    dataVariableTable.addCell(tableContent);

                    tableContent = setPdfTableCellStyle();
                    tableContent.addElement(createTableContent(variableName));
                    dataVariableTable.addCell(tableContent);

                    tableContent = setPdfTableCellStyle();
                    tableContent.addElement(createTableContent(variableValue));
                    dataVariableTable.addCell(tableContent);
                }
                completedTaskSec.add(emptySpace);
                // The table goes into the task's own section, so it stays under that task's
                // heading.
                completedTaskSec.add(dataVariableTable);
            }
        }
    }

    /**
     * Builds a three-column members table, reading directly from the CaseMembers parser rather
     * than from value objects.
     */
    public void generateCaseManagerChapter(Chapter caseMembersChapter, XMLParser caseMembersXML) throws DocumentException {
        Paragraph emptySpace = new Paragraph();
        addEmptyLine(emptySpace, 1);
        caseMembersChapter.add(emptySpace);

        // Centred table with widths 10:45:45, out of 100.
        PdfPTable caseMembersTable = setTableStyle(3, 100, Element.ALIGN_CENTER);
        int[] dataVariablewidth = {10, 45, 45};
        caseMembersTable.setWidths(dataVariablewidth);
        PdfPCell documentHeaderCell = setPdfTableHeaderCellStyle();
        documentHeaderCell.addElement(createTableHeaderTxt(CONST_SNO));
        caseMembersTable.addCell(documentHeaderCell);
        documentHeaderCell = setPdfTableHeaderCellStyle();
        documentHeaderCell.addElement(createTableHeaderTxt("Member Name"));
        caseMembersTable.addCell(documentHeaderCell);
        documentHeaderCell = setPdfTableHeaderCellStyle();
        documentHeaderCell.addElement(createTableHeaderTxt("Member Type"));
        caseMembersTable.addCell(documentHeaderCell);
        //Parsing Case Members
        int startIndex = 0, endIndex = 0, endAttrIndex = 0, startAttrIndex = 0;
        // The caller has already checked that this count is above zero, so the body loop runs at
        // least once.
        int noOfCaseMembers = caseMembersXML.getNoOfFields(CONST_CASE_MEMBER, startIndex, endIndex);
        if (noOfCaseMembers > 0) {
            for (int iCount = 0; iCount < noOfCaseMembers; iCount++) {
                // Same cursor pattern: the previous block's end offset starts the search for the
                // next CaseMember.
                startAttrIndex = caseMembersXML.getStartIndex(CONST_CASE_MEMBER, endAttrIndex, endIndex);
                endAttrIndex = caseMembersXML.getEndIndex(CONST_CASE_MEMBER, startAttrIndex, endIndex);
                String memberName = (caseMembersXML.getValueOf("MemberName", startAttrIndex, endAttrIndex)).trim();
                String memberType = (caseMembersXML.getValueOf("MemberType", startAttrIndex, endAttrIndex)).trim();

                PdfPCell tableContent = setPdfTableCellStyle();
                // The serial number is iCount + 1, so it is 1-based.
                tableContent.addElement(createTableContent(String.valueOf(iCount + 1)));
                caseMembersTable.addCell(tableContent);

                tableContent = setPdfTableCellStyle();
                tableContent.addElement(createTableContent(memberName));
                caseMembersTable.addCell(tableContent);

                tableContent = setPdfTableCellStyle();
                tableContent.addElement(createTableContent(memberType));
                caseMembersTable.addCell(tableContent);
            }

        }
        caseMembersChapter.add(emptySpace);
        // Blank line, then the table, as chapter content.
        caseMembersChapter.add(caseMembersTable);

    }

    /**
     * Five-column table of revoked tasks in list order. The task-name header shows the constant's
     * literal text, TaskName.
     */
    public void generateRevokedChapter(Chapter revokedChapter, List<RevokedTasksClass> revokedChapterList) throws DocumentException {
        Paragraph emptySpace = new Paragraph();
        addEmptyLine(emptySpace, 1);
        revokedChapter.add(emptySpace);
        PdfPTable revokedTaskTable = setTableStyle(5, 100, Element.ALIGN_LEFT);
        // Widths 5:20:20:25:30 sum to 100 and give the comments column the most room.
        int[] tablewidth = {5, 20, 20, 25, 30};
        revokedTaskTable.setWidths(tablewidth);
        PdfPCell documentHeaderCell = setPdfTableHeaderCellStyle();
        documentHeaderCell.addElement(createTableHeaderTxt("S No"));
        revokedTaskTable.addCell(documentHeaderCell);
        documentHeaderCell = setPdfTableHeaderCellStyle();
        documentHeaderCell.addElement(createTableHeaderTxt(CONST_TASK_NAME));
        revokedTaskTable.addCell(documentHeaderCell);
        documentHeaderCell = setPdfTableHeaderCellStyle();
        documentHeaderCell.addElement(createTableHeaderTxt("Revoked By"));
        revokedTaskTable.addCell(documentHeaderCell);
        documentHeaderCell = setPdfTableHeaderCellStyle();
        documentHeaderCell.addElement(createTableHeaderTxt("Revoked On"));
        revokedTaskTable.addCell(documentHeaderCell);
        documentHeaderCell = setPdfTableHeaderCellStyle();
        documentHeaderCell.addElement(createTableHeaderTxt("Comments"));
        revokedTaskTable.addCell(documentHeaderCell);

        Iterator<RevokedTasksClass> iter = revokedChapterList.iterator();
        // The counter starts at 0, is shown as iCount + 1 and is incremented after each row, so
        // serials run 1, 2, 3 and so on.
        int iCount = 0;
        while (iter.hasNext()) {
            RevokedTasksClass revokedTask = iter.next();
            PdfPCell tableContent = setPdfTableCellStyle();
            tableContent.addElement(createTableContent(String.valueOf(iCount + 1)));
            revokedTaskTable.addCell(tableContent);

            tableContent = setPdfTableCellStyle();
            tableContent.addElement(createTableContent(revokedTask.getTaskName()));
            revokedTaskTable.addCell(tableContent);

            tableContent = setPdfTableCellStyle();
            tableContent.addElement(createTableContent(revokedTask.getRevokedBy()));
            revokedTaskTable.addCell(tableContent);

            tableContent = setPdfTableCellStyle();
            // "Revoked On" shows the RevokedDateTime value read in createCaseSummaryPDF.
            tableContent.addElement(createTableContent(revokedTask.getRevokedOn()));
            revokedTaskTable.addCell(tableContent);

            tableContent = setPdfTableCellStyle();
            tableContent.addElement(createTableContent(revokedTask.getRevokeComments()));
            revokedTaskTable.addCell(tableContent);

            iCount++;
        }
        revokedChapter.add(emptySpace);
        revokedChapter.add(revokedTaskTable);

    }

    /**
     * Six-column table of case documents in XML order, ending with where each document was added.
     */
    public void generateCaseDocumentsChapter(Chapter caseDocumentChapter, List<CaseDocumentsClass> caseDocumentObjectList) throws DocumentException {
        Paragraph emptySpace = new Paragraph();
        addEmptyLine(emptySpace, 1);
        // The blank paragraph is added as an unnumbered section at depth 0, and it is added to the
        // chapter again before the table.
        caseDocumentChapter.addSection(emptySpace, 0);

        PdfPTable caseDocumentTable = setTableStyle(6, 100, Element.ALIGN_CENTER);
        // Widths 10:20:20:15:15:20 sum to 100.
        int[] dataVariablewidth = {10, 20, 20, 15, 15, 20};
        caseDocumentTable.setWidths(dataVariablewidth);
        PdfPCell documentHeaderCell = setPdfTableHeaderCellStyle();
        documentHeaderCell.addElement(createTableHeaderTxt(CONST_SNO));
        caseDocumentTable.addCell(documentHeaderCell);
        documentHeaderCell = setPdfTableHeaderCellStyle();
        documentHeaderCell.addElement(createTableHeaderTxt("Document  Type"));
        caseDocumentTable.addCell(documentHeaderCell);
        documentHeaderCell = setPdfTableHeaderCellStyle();
        documentHeaderCell.addElement(createTableHeaderTxt("Document Name"));
        caseDocumentTable.addCell(documentHeaderCell);
        documentHeaderCell = setPdfTableHeaderCellStyle();
        documentHeaderCell.addElement(createTableHeaderTxt("Created By"));
        caseDocumentTable.addCell(documentHeaderCell);
        documentHeaderCell = setPdfTableHeaderCellStyle();
        documentHeaderCell.addElement(createTableHeaderTxt("Created Date"));
        caseDocumentTable.addCell(documentHeaderCell);
        documentHeaderCell = setPdfTableHeaderCellStyle();
        documentHeaderCell.addElement(createTableHeaderTxt("Added at"));
        caseDocumentTable.addCell(documentHeaderCell);

        // The list was filled in XML order, so rows match the order of the CaseDocuments element.
        Iterator<CaseDocumentsClass> iter = caseDocumentObjectList.iterator();
        int iCount = 0;
        while (iter.hasNext()) {
            CaseDocumentsClass caseDocument = iter.next();
            PdfPCell tableContent = setPdfTableCellStyle();
            tableContent.addElement(createTableContent(String.valueOf(iCount + 1)));
            caseDocumentTable.addCell(tableContent);

            tableContent = setPdfTableCellStyle();
            tableContent.addElement(createTableContent(caseDocument.getDocumentType()));
            caseDocumentTable.addCell(tableContent);

            tableContent = setPdfTableCellStyle();
            tableContent.addElement(createTableContent(caseDocument.getDocumentName()));
            caseDocumentTable.addCell(tableContent);

            tableContent = setPdfTableCellStyle();
            tableContent.addElement(createTableContent(caseDocument.getDocumentAddedBy()));
            caseDocumentTable.addCell(tableContent);

            tableContent = setPdfTableCellStyle();
            tableContent.addElement(createTableContent(caseDocument.getCreatedDateTime()));
            caseDocumentTable.addCell(tableContent);

            tableContent = setPdfTableCellStyle();
            // The last column holds the AddedAt value from TaskDocuments, or "Case" when the
            // document had no task entry.
            tableContent.addElement(createTableContent(caseDocument.getDocumentAddedAt()));
            caseDocumentTable.addCell(tableContent);

            iCount++;
        }
        caseDocumentChapter.add(emptySpace);
        caseDocumentChapter.add(caseDocumentTable);

    }

    /**
     * Accepts any Map; row order is the map's iteration order, which for the HashMap passed from
     * createCaseSummaryPDF is unrelated to XML order.
     */
    public void generateUninitiatedTaskChapter(Chapter uninitiatedTaskChapter, Map<String, String> hashMap) throws DocumentException {
        Paragraph emptySpace = new Paragraph();
        addEmptyLine(emptySpace, 1);
        uninitiatedTaskChapter.add(emptySpace);

        // Centred table with widths 10:45:45, out of 100.
        PdfPTable uninitiatedTaskTable = setTableStyle(3, 100, Element.ALIGN_CENTER);
        int[] dataVariablewidth = {10, 45, 45};
        uninitiatedTaskTable.setWidths(dataVariablewidth);
        PdfPCell documentHeaderCell = setPdfTableHeaderCellStyle();
        documentHeaderCell.addElement(createTableHeaderTxt(CONST_SNO));
        uninitiatedTaskTable.addCell(documentHeaderCell);
        documentHeaderCell = setPdfTableHeaderCellStyle();
        documentHeaderCell.addElement(createTableHeaderTxt("Task Name"));
        uninitiatedTaskTable.addCell(documentHeaderCell);
        documentHeaderCell = setPdfTableHeaderCellStyle();
        documentHeaderCell.addElement(createTableHeaderTxt("Status"));
        uninitiatedTaskTable.addCell(documentHeaderCell);

        Iterator iter = hashMap.entrySet().iterator();

        int iCount = 0;
        while (iter.hasNext()) {
            Map.Entry<String, String> entry = (Map.Entry<String, String>) iter.next();
            String taskName = entry.getKey();
            String taskStatus = entry.getValue();

            PdfPCell tableContent = setPdfTableCellStyle();
            // The serial number is 1-based and follows iteration order, not any order in the XML.
            tableContent.addElement(createTableContent(String.valueOf(iCount + 1)));
            uninitiatedTaskTable.addCell(tableContent);

            tableContent = setPdfTableCellStyle();
            tableContent.addElement(createTableContent(taskName));
            uninitiatedTaskTable.addCell(tableContent);

            tableContent = setPdfTableCellStyle();
            // From createCaseSummaryPDF this value is always "Ready".
            tableContent.addElement(createTableContent(taskStatus));
            uninitiatedTaskTable.addCell(tableContent);

            iCount++;
        }

        uninitiatedTaskChapter.add(emptySpace);
        uninitiatedTaskChapter.add(uninitiatedTaskTable);

    }

    /**
     * Same layout as generateTaskChapter without the completion lines: a numbered subsection per
     * task, optional instructions and goal, and a variable table only when variables exist.
     */
    public void generateInitiatedTaskChapter(Chapter tasksChapter, List<InitiatedTaskClass> initiatedTasksList) throws DocumentException {
        Iterator<InitiatedTaskClass> iter = initiatedTasksList.iterator();
        while (iter.hasNext()) {
            Paragraph emptySpace = new Paragraph();
            addEmptyLine(emptySpace, 1);
            tasksChapter.add(emptySpace);
            InitiatedTaskClass initiatedTaskObject = iter.next();
            Paragraph initiatedTaskparagraph = createHeading2(initiatedTaskObject.getTaskName());
            addEmptyLine(initiatedTaskparagraph, 1);
            // Default numbering gives each task a subsection number under the chapter, such as
            // 4.1, 4.2 and so on.
            Section initiatedTaskSec = tasksChapter.addSection(initiatedTaskparagraph);
            String taskInstructions = initiatedTaskObject.getInstructions();
            // Instructions and goal are skipped when null or empty; the initiated-by, initiated-on
            // and due-date lines are always printed.
            if (taskInstructions != null && !"".equals(taskInstructions)) {
                Paragraph taskInstructionsParagraph = addKeyValueInParagraph("Instructions", taskInstructions);
                initiatedTaskSec.addSection(taskInstructionsParagraph, 0);
            }

            String taskGoal = initiatedTaskObject.getGoal();
            if (taskGoal != null && !"".equals(taskGoal)) {
                Paragraph taskGoalPara = addKeyValueInParagraph("Goal", taskGoal);
                initiatedTaskSec.addSection(taskGoalPara, 0);
            }

            Paragraph taskInitiatedBy = addKeyValueInParagraph("Initiated by", initiatedTaskObject.getInitiatedBy());
            initiatedTaskSec.addSection(taskInitiatedBy, 0);
            Paragraph initiatedDateTime = addKeyValueInParagraph("Initiated on", initiatedTaskObject.getInitiatedDateTime());
            initiatedTaskSec.addSection(initiatedDateTime, 0);

            Paragraph taskDueDateTime = addKeyValueInParagraph("Task Due Date", initiatedTaskObject.getTaskDueDate());
            initiatedTaskSec.addSection(taskDueDateTime, 0);

            // The cast needs a HashMap; the LinkedHashMap built for each initiated task satisfies
            // it and keeps the form's field order.
            HashMap<String, String> variableValueMap = (HashMap<String, String>) initiatedTaskObject.getVariableValueMap();

            if (!variableValueMap.isEmpty()) {
                PdfPTable dataVariableTable = setTableStyle(3, 100, Element.ALIGN_LEFT);
                // Same 10:30:60 percentage split as the completed-task variable table.
                int[] dataVariablewidth = {10, 30, 60};
                dataVariableTable.setWidths(dataVariablewidth);
                PdfPCell documentHeaderCell = setPdfTableHeaderCellStyle();
                documentHeaderCell.addElement(createTableHeaderTxt("S No"));
                dataVariableTable.addCell(documentHeaderCell);
                documentHeaderCell = setPdfTableHeaderCellStyle();
                documentHeaderCell.addElement(createTableHeaderTxt("Variable Name"));
                dataVariableTable.addCell(documentHeaderCell);
                documentHeaderCell = setPdfTableHeaderCellStyle();
                documentHeaderCell.addElement(createTableHeaderTxt("Value"));
                dataVariableTable.addCell(documentHeaderCell);
                Iterator variableValueMapIterator = variableValueMap.entrySet().iterator();

                int iCount = 0;
                while (variableValueMapIterator.hasNext()) {
                    Map.Entry<String, String> pair = (Map.Entry<String, String>) variableValueMapIterator.next();
                    String variableName = pair.getKey();
                    String variableValue = pair.getValue();
                    // Null values become empty strings before the cell is built.
                    if (variableValue == null) {
                        variableValue = "";
                    }
                    PdfPCell tableContent = setPdfTableCellStyle();
                    iCount++;
                    tableContent.addElement(createTableContent(String.valueOf(iCount)));
                    dataVariableTable.addCell(tableContent);

                    tableContent = setPdfTableCellStyle();
                    tableContent.addElement(createTableContent(variableName));
                    dataVariableTable.addCell(tableContent);

                    tableContent = setPdfTableCellStyle();
                    tableContent.addElement(createTableContent(variableValue));
                    dataVariableTable.addCell(tableContent);
                }
                // Blank line, then table, inside the task's own section.
                initiatedTaskSec.add(emptySpace);
                initiatedTaskSec.add(dataVariableTable);
            }
        }
    }

    /**
     * Values are decoded in a fixed order with &amp; first. An input already holding "&amp;lt;"
     * first becomes "&lt;" and then "<". A null input is returned as null, and the flag argument
     * does not change the result.
     */
    public static String handleSpecialCharInXml(String strXml, boolean flag) {
        //check null
        if (strXml != null) {
            //replace '&amp;' with '&'
            strXml = strXml.replace("&amp;", "&");
            //replace '&lt;' with '<'
            strXml = strXml.replace("&lt;", "<");
            //replace '&gt;' with '>'
            strXml = strXml.replace("&gt;", ">");
            //replace '&quot;' with '"'
            strXml = strXml.replace("&quot;", "\"");
            //replace '&apos;' with '''
            strXml = strXml.replace("&apos;", "'");
        }

        // A string holding none of the five entity strings is returned unchanged; both callers in
        // this class pass false as the flag.
        return strXml;
    }
}
