/*
 * Holds one document's field-data bookkeeping: its document index, its data definition index, the
 * offset in the reply buffer where its field XML is spliced, and a packed fields string that is
 * set after construction.
 */
package com.garlevel.omni.jts.txn.mssql.docdb;

class DocumentEntry
{

  int docIndex;
  int dataDefIndex;
  int insertOffset;
  String fields;

  public DocumentEntry(int docIndex, int dataDefIndex, int insertOffset, String fields)
  {
    this.docIndex = docIndex;
    this.dataDefIndex = dataDefIndex;
    this.insertOffset = insertOffset;
    this.fields = fields;
  }

  public void setString(String fields)
  {
    this.fields = fields;
  }

  final String getFields() {
    return this.fields;
  }

  final int getDatadefIndex() {
    return this.dataDefIndex;
  }

  final int getInsert() {
    return this.insertOffset;
  }

  final int getDocIndex() {
    return this.docIndex;
  }
}
