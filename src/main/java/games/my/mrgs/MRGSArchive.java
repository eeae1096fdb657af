package games.my.mrgs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * A small archive of one serializable object: a header (signature text and version number)
 * followed by the Java-serialized body. payload is what has been written; source is what read
 * parses.
 */
public final class MRGSArchive {
	public static final String SIGNATURE = "MRGSArchive AKEB 2012";

	/** The archived object. */
	public Object root;
	/** Bytes written so far by writeHeader/writeBody. */
	public byte[] payload = new byte[0];
	/** Bytes that read parses. */
	public byte[] source = new byte[0];
	/** Version number written in (or read from) the header. */
	public int version;

	public static MRGSArchive archiveWithObject(Object object) {
		final MRGSArchive archive = new MRGSArchive();
		archive.root = object;
		archive.writeHeader(SIGNATURE, true);
		archive.writeBody(object);
		archive.source = archive.payload;
		return archive;
	}

	public static MRGSArchive archiveWithData(byte[] data) {
		final MRGSArchive archive = new MRGSArchive();
		archive.payload = data;
		archive.source = data;
		return archive;
	}

	/** The object archived in data, or null when data does not hold an archive. */
	public static Object unarchiveObjectWithData(byte[] data) {
		return archiveWithData(data).decodeObject();
	}

	/** The archive bytes (header and body). */
	public byte[] encodeObject() {
		return payload;
	}

	/** Reads source and returns its object (null when it cannot be read). */
	public Object decodeObject() {
		return read();
	}

	/** Writes the header; with reset the payload starts anew, else the header is appended. */
	public void writeHeader(String signature, boolean reset) {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			if (!reset && payload != null) {
				bytes.write(payload);
			}
			final DataOutputStream out = new DataOutputStream(bytes);
			out.writeUTF(signature);
			out.writeInt(version);
			out.flush();
		} catch (IOException e) {
			MRGSLog.error("MRGSArchive writeHeader", e);
		}
		payload = bytes.toByteArray();
	}

	/** Appends the serialized object to the payload. */
	public void writeBody(Object object) {
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			if (payload != null) {
				bytes.write(payload);
			}
			final ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(object);
			out.flush();
		} catch (IOException e) {
			MRGSLog.error("MRGSArchive writeBody", e);
			return;
		}
		payload = bytes.toByteArray();
	}

	/**
	 * Parses source: header, then body. Sets version and root; returns root, or null when source
	 * is empty or not an archive.
	 */
	public Serializable read() {
		if (source == null || source.length == 0) {
			return null;
		}
		try {
			final ByteArrayInputStream bytes = new ByteArrayInputStream(source);
			final DataInputStream header = new DataInputStream(bytes);
			if (!SIGNATURE.equals(header.readUTF())) {
				MRGSLog.error("MRGSArchive: unknown signature");
				return null;
			}
			version = header.readInt();
			final ObjectInputStream body = new ObjectInputStream(bytes);
			final Object object = body.readObject();
			root = object;
			return object instanceof Serializable ? (Serializable) object : null;
		} catch (IOException | ClassNotFoundException | RuntimeException e) {
			MRGSLog.error("MRGSArchive read", e);
			return null;
		}
	}
}
