/*
 * Holds a single eye exam as a date, six CodeDTO values, a VA flag and free-text notes, all
 * supplied together by the constructor and then read or replaced through matching getters and
 * setters. Nothing is validated or derived: each accessor hands back or stores exactly the
 * reference or value it was given.
 */
package gov.va.med.br.bo;

import gov.va.med.br.dto.CodeDTO;

import java.util.Date;

/**
 * One eye exam: visual acuity and visual field of each eye, the diagnosis (legal blindness),
 * whether the VA performed it ('Y'/'N') and notes.
 */
public class EyeExamBO extends BO {

  private static final long serialVersionUID = 1L;

  /**
   * These starting values (null, 'U', "") are always replaced, since the only constructor assigns
   * every field.
   */
  private Date examDate = null;
  /**
   * Each code field holds a CodeDTO by reference, and the getter returns that same object, so a
   * caller that changes a returned code changes this exam too.
   */
  private CodeDTO visualAcuityRight = null;
  private CodeDTO visualAcuityLeft = null;
  private CodeDTO visualFieldRight = null;
  private CodeDTO visualFieldLeft = null;
  private CodeDTO visualActivityCode = null;
  private CodeDTO eyeDiagnosisCode = null;
  /**
   * Any char is accepted here and by the setter; the class does not limit it to 'Y' or 'N'.
   */
  private char examPerformedByVA = 'U';
  private String examNotes = "";

  /**
   * Parameters follow the field order and are stored as they come, nulls included, so code reading
   * the date or any code must allow for null.
   */
  public EyeExamBO(Date examDate, CodeDTO visualAcuityRight, CodeDTO visualAcuityLeft,
      CodeDTO visualFieldRight, CodeDTO visualFieldLeft, CodeDTO visualActivityCode,
      CodeDTO eyeDiagnosisCode, char examPerformedByVA, String examNotes) {
    super();
    this.examDate = examDate;
    this.visualAcuityRight = visualAcuityRight;
    this.visualAcuityLeft = visualAcuityLeft;
    this.visualFieldRight = visualFieldRight;
    this.visualFieldLeft = visualFieldLeft;
    this.visualActivityCode = visualActivityCode;
    this.eyeDiagnosisCode = eyeDiagnosisCode;
    this.examPerformedByVA = examPerformedByVA;
    this.examNotes = examNotes;
  }

  public Date getExamDate() {
    return examDate;
  }

  public void setExamDate(Date examDate) {
    this.examDate = examDate;
  }

  public CodeDTO getVisualAcuityRight() {
    return visualAcuityRight;
  }

  public void setVisualAcuityRight(CodeDTO visualAcuityRight) {
    this.visualAcuityRight = visualAcuityRight;
  }

  public CodeDTO getVisualAcuityLeft() {
    return visualAcuityLeft;
  }

  public void setVisualAcuityLeft(CodeDTO visualAcuityLeft) {
    this.visualAcuityLeft = visualAcuityLeft;
  }

  public CodeDTO getVisualFieldRight() {
    return visualFieldRight;
  }

  public void setVisualFieldRight(CodeDTO visualFieldRight) {
    this.visualFieldRight = visualFieldRight;
  }

  public CodeDTO getVisualFieldLeft() {
    return visualFieldLeft;
  }

  public void setVisualFieldLeft(CodeDTO visualFieldLeft) {
    this.visualFieldLeft = visualFieldLeft;
  }

  public CodeDTO getVisualActivityCode() {
    return visualActivityCode;
  }

  public void setVisualActivityCode(CodeDTO visualActivityCode) {
    this.visualActivityCode = visualActivityCode;
  }

  public CodeDTO getEyeDiagnosisCode() {
    return eyeDiagnosisCode;
  }

  public void setEyeDiagnosisCode(CodeDTO eyeDiagnosisCode) {
    this.eyeDiagnosisCode = eyeDiagnosisCode;
  }

  public char getExamPerformedByVA() {
    return examPerformedByVA;
  }

  public void setExamPerformedByVA(char examPerformedByVA) {
    this.examPerformedByVA = examPerformedByVA;
  }

  public String getExamNotes() {
    return examNotes;
  }

  /**
   * Notes are stored as given, without the null-to-empty conversion PersonBO applies to some of
   * its text fields.
   */
  public void setExamNotes(String examNotes) {
    this.examNotes = examNotes;
  }
}
