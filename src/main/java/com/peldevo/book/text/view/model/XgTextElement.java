/*
 * Base type for laid-out content; the shared instances stand for horizontal space, paragraph-end
 * spacing and indentation.
 */
package com.peldevo.book.text.view.model;

public class XgTextElement {
	//水平间距
	public static final XgTextElement hSpace = new XgTextElement();
	//段后间距
	public static final XgTextElement afterParagraph = new XgTextElement();
	//缩进
	public static final XgTextElement indentElement = new XgTextElement();
}
