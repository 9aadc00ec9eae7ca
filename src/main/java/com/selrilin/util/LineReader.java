package com.selrilin.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * util for reading lines from a text file. Lines longer than the internal
 * buffer are split.
 */
public class LineReader {

	private File _path = null;
	private char[] _cbuf;
	private char[] _line;
	private Reader _reader;
	private int _numRead, _bufPos, _linePos;
	private static final int TOTAL_CBUF_BYTES = 8096;

	public LineReader(final Reader r) throws IOException {
		_reader = r;
		init();
	}

	private void init() throws IOException {
		_cbuf = new char[TOTAL_CBUF_BYTES];
		// The extra slot holds the last char of a line cut at buffer length.
		_line = new char[_cbuf.length + 1];
		// The first block is read on construction, so a read failure surfaces from the
		// constructor.
		_numRead = _reader.read(_cbuf, 0, _cbuf.length);
		_bufPos = 0;
		_linePos = 0;
	}

	/**
	 * Set after init in the three-argument constructor. This is safe because init does not read
	 * it.
	 */
	private char _endLine = '\n';

	public LineReader(final File path, final String charset, final char endLine) throws IOException {
		this(path, charset);
		_endLine = endLine;
	}

	/*
	 * creates a LineReader with encoding the system default
	 */
	public LineReader(final File path) throws IOException {
		_path = path;
		_reader = new FileReader(_path);
		init();
	}

	public LineReader(final File path, final String charset) throws IOException {
		_path = path;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(_path);
			_reader = new InputStreamReader(fis, charset);
		} catch (IOException ioe) {
			try {
				try {
					if (fis != null) {
						// first, close the FileInputStream
						fis.close();
					}
					fis = null;
				} catch (IOException ioe2) {
					fis = null;
				}
			} finally {
				fis = null;
			}
			throw ioe;
		}
		init();
	}

	public void close() throws IOException {
		try {
			if (_reader != null) {
				_reader.close();
			}
		} finally {
			_reader = null;
			_cbuf = null;
			_line = null;
			_path = null;
		}
	}

	/**
	 * Copies chars from the buffer into the line until the end-of-line char or a full buffer's
	 * worth. The end-of-line char is not part of the returned string. Returns null when the buffer
	 * runs out first, leaving _linePos at the chars gathered so far.
	 */
	private String advanceCBufAndLine() {
		for (; _bufPos < _numRead;) {
			_line[_linePos] = _cbuf[_bufPos];
			++_bufPos;
			if (_linePos < _cbuf.length && _line[_linePos] != _endLine) { // line continues
				++_linePos;
			} else if (_line[_linePos] == _endLine) { // hit the end of line
				_line[_linePos] = '\0';
				return new String(_line, 0, _linePos);
			} else { // the line is larger than the buffer; keep the char just copied
				return new String(_line, 0, _linePos + 1);
			}
		}
		return null;
	}

	public String readLine() throws IOException {
		if (_numRead <= 0) { // already hit the end of the file and none left
								// over
			return null;
		}
		// Each call starts a new line, while _bufPos carries on from where the last call stopped
		// in the current block.
		_linePos = 0;
		String ret = advanceCBufAndLine();
		if (null != ret) {
			return ret;
		} else if ((_numRead = _reader.read(_cbuf, 0, _cbuf.length)) > 0) {
			_bufPos = 0;
			ret = advanceCBufAndLine();
			if (null != ret) {
				return ret;
			} else {
				return new String(_line, 0, _linePos);
			}
		} else if (_linePos > 0) {
			return new String(_line, 0, _linePos);
		} else {
			return null;
		}
	}

	public static void main(final String[] argv) {
		try {
			File dir = new File(argv[0]);
			File[] files = dir.listFiles();
			for (int i = 0; i < files.length; ++i) {
				if (files[i].isFile()) {
					LineReader lr = new LineReader(files[i]);
					System.out.println("reading file: " + files[i].getAbsolutePath());
					int numLines = 0;
					while (lr.readLine() != null) {
						++numLines;
					}
					lr.close();
					System.out.println("  got a total of: " + numLines + " lines");
				}
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
	}
}
