package com.weltanix.opinionsapp.connection.rest;

import java.io.File;

/**
 * One part of a multipart request: a text value or a file.
 */
public class MultipartEntity {

	private String contentDisposition;
	private String name;
	private String contentType;
	private String value;
	private File file;

	/**
	 * Text part: file stays null, so hasFile() is false.
	 */
	public MultipartEntity(String contentDisposition, String name, String contentType, String value) {
		this.contentDisposition = contentDisposition;
		this.name = name;
		this.contentType = contentType;
		this.value = value;
	}

	/**
	 * File part: value stays null.
	 */
	public MultipartEntity(String contentDisposition, String name, String contentType, File file) {
		this.contentDisposition = contentDisposition;
		this.name = name;
		this.contentType = contentType;
		this.file = file;
	}

	/**
	 * Decides the kind of part. A null file passed to the file constructor makes it count as a
	 * text part with a null value.
	 */
	public boolean hasFile() {
		return file != null;
	}

	public String getContentDisposition() {
		return contentDisposition;
	}

	public String getName() {
		return name;
	}

	public String getContentType() {
		return contentType;
	}

	public String getValue() {
		return value;
	}

	public File getFile() {
		return file;
	}
}
