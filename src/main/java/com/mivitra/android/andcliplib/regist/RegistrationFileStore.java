package com.mivitra.android.andcliplib.regist;

import android.content.Context;
import android.util.Log;

import app.util.AppUtil;

import com.mivitra.android.andcliplib.data.ClipEntry;
import com.mivitra.android.andcliplib.data.PasswordEntry;
import com.mivitra.android.andcliplib.data.PasswordRecord;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Exchange all records with external file in a simple binary format
 * like below;
 * 1) type   (int, 4byte)
 * 2) recno  (long, 8byte)
 * 3) parent (long, 8byte)
 * 4) disp   (int, 4byte)
 * 5) valSiz (int, 4byte)
 * 6) value  (valSiz byte array)
 * 7) tagSiz (int, 4byte)
 * 8) tag    (tagSiz byte array)
 * 9) passSz (int, 4byte)
 * 10) Password (passSz byte array)
 * 11) saltLen (int, 4byte)
 * 12) Salt    (saltLen byte array)
 * 13) datLen (int, 4byte)
 * 14) Data    (datLen byte array)
 */
public class RegistrationFileStore {

	/**
	 * Used to open RegistrationStore for both saving and loading.
	 */
	Context context;

	public RegistrationFileStore(Context context) {
		this.context = context;
	}

	/**
	 * Field order must match what loadFromFile reads. DataOutputStream writes big-endian, and
	 * ByteBuffer reads big-endian by default.
	 */
	private void writeItem(BufferedOutputStream os, PasswordEntry entry) throws IOException {
		os.write(this.encodeInt(entry.getType()));
		os.write(this.encodeLong(entry.getId()));
		os.write(this.encodeLong(entry.getParent()));
		os.write(this.encodeInt(entry.getDisp()));

		// value (if any)
		os.write(this.encodeStringLength(entry.getValue()));
		// A length and its bytes use the same isBlank test, so they always agree. A blank value is
		// written as length 0 with no bytes.
		if (!AppUtil.isBlank(entry.getValue())) {
			// getBytes and new String on load both use the platform default charset, so files only
			// round-trip under the same charset.
			os.write(entry.getValue().getBytes());
		}

		os.write(this.encodeStringLength(entry.getTag()));
		if (!AppUtil.isBlank(entry.getTag())) {
			os.write(entry.getTag().getBytes());
		}

		// password (only valid if folder)
		os.write(this.encodeStringLength(entry.getPassword()));
		if (!AppUtil.isBlank(entry.getPassword())) {
			os.write(entry.getPassword().getBytes());
		}

		// ext (if any)
		os.write(this.encodeStringLength(entry.getSalt()));
		if (!AppUtil.isBlank(entry.getSalt())) {
			os.write(entry.getSalt().getBytes());
		}

		// data (if clip image)
		os.write(this.encodeLength(entry.getData()));
		// Null data is written as length 0 and loads back as an empty array.
		if (entry.getData() != null) {
			os.write(entry.getData());
		}
	}

	/**
	 * Always 4 bytes, most significant first; for example 1 becomes 00 00 00 01.
	 */
	private byte [] encodeInt(int data) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeInt(data);
		return baos.toByteArray();
	}

	private byte [] encodeLong(long data) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		dos.writeLong(data);
		return baos.toByteArray();
	}

	private byte [] encodeLength(byte [] data) throws IOException {
		return this.encodeInt(data == null ? 0 : data.length);
	}

	private byte [] encodeStringLength(String data) throws IOException {
		return this.encodeInt(AppUtil.isBlank(data) ? 0 : data.getBytes().length);
	}

	/**
	 * save all records to file. The records on file is overwritten.
	 * 
	 * @param filePath file path to save
	 * @return true if success
	 */
	public boolean saveToFile(String filePath) {
		File dir = new File(new File(filePath).getParent());
		boolean success = true;
		if (!dir.exists()) {
			success = dir.mkdirs();
		}
		if (!success) {
			// could not create the directory
			return false;
		}

		BufferedOutputStream os = null;
		try {
			os = new BufferedOutputStream(new FileOutputStream(filePath));

			// load records from the store
			RegistrationStore store = new RegistrationStore(this.context);
			// Folders are written before registrations, and the loader keeps file order.
			ArrayList<PasswordEntry> list = store.loadFolders();
			int i;
			for (i = 0; i < list.size(); i++) {
				this.writeItem(os, list.get(i));
			}
			list = store.loadRegistrations();
			for (i = 0; i < list.size(); i++) {
				this.writeItem(os, list.get(i));
			}
			// 最後の書き出しの失敗も失敗として返す (close では握りつぶされる)
			os.flush();
			
			return true;
		} catch (Exception e) {
			// Any failure is logged and reported as false; the file may be left partly written.
			Log.e("aNdClipLib", e.getMessage());
		} finally {
			try {
				os.close();
			} catch (Exception e) {
			}
		}
		return false;
	}

	/**
	 * load all records from file.
	 * 
	 * @param filePath file path to load
	 * @return true if success
	 */
	public boolean loadFromFile(String filePath) {
		File file = new File(filePath);
		if (!file.exists()) {
			return false;
		}

		BufferedInputStream is = null;
		try {
			byte [] space;

			is = new BufferedInputStream(new FileInputStream(filePath));
			ArrayList<PasswordEntry> list = new ArrayList<PasswordEntry>();
			// no field can be longer than the file holding it
			long fileSize = file.length();

			// buffers for ints and longs
			byte bLen[] = new byte[4];
			byte bId[] = new byte[8];
			// Starts true, so an empty file gives an empty list that is still passed to
			// replaceAll.
			boolean complete = true;
			// A short read at any field ends parsing and leaves complete false.
			while (is.read(bLen, 0, 4) == 4) {
				// stays false if the record is truncated
				complete = false;
				int type = ByteBuffer.wrap(bLen).getInt();
				PasswordEntry entry;
				// Only type 0 becomes a ClipEntry; every other type, folders included, becomes a
				// PasswordRecord.
				if (type == 0) {
					// clip item
					entry = new ClipEntry();
				} else {
					// password item
					entry = new PasswordRecord();
				}
				// Defaults make a length of 0 or less load as "" or an empty array instead of
				// null.
				entry.setType(type);
				entry.setValue("");
				entry.setTag("");
				entry.setSalt("");
				entry.setPassword("");
				entry.setData(new byte[0]);

				// recno(id)
				if (is.read(bId, 0, 8) != 8) {
					break;
				}
				long id = ByteBuffer.wrap(bId).getLong();
				entry.setId(id);

				// parent
				if (is.read(bId, 0, 8) != 8) {
					break;
				}
				long parent = ByteBuffer.wrap(bId).getLong();
				entry.setParent(parent);

				// disp (the stored value is replaced by the record's position)
				if (is.read(bLen, 0, 4) != 4) {
					break;
				}
				// Renumbered 1 to n in file order, so the third record gets 3 whatever was stored.
				entry.setDisp(1 + list.size());

				// value
				if (is.read(bLen, 0, 4) != 4) {
					break;
				}
				int valueLen = ByteBuffer.wrap(bLen).getInt();
				if (valueLen > 0) {
					if (valueLen > fileSize) {
						break;
					}
					space = new byte [valueLen];
					if (is.read(space, 0, valueLen) != valueLen) {
						break;
					}
					entry.setValue(new String(space));
				}

				// tag
				if (is.read(bLen, 0, 4) != 4) {
					break;
				}
				int tagLen = ByteBuffer.wrap(bLen).getInt();
				if (tagLen > 0) {
					if (tagLen > fileSize) {
						break;
					}
					space = new byte [tagLen];
					if (is.read(space, 0, tagLen) != tagLen) {
						break;
					}
					entry.setTag(new String(space));
				}

				// password
				if (is.read(bLen, 0, 4) != 4) {
					break;
				}
				int passLen = ByteBuffer.wrap(bLen).getInt();
				if (passLen > 0) {
					if (passLen > fileSize) {
						break;
					}
					space = new byte [passLen];
					if (is.read(space, 0, passLen) != passLen) {
						break;
					}
					entry.setPassword(new String(space));
				}

				// salt
				if (is.read(bLen, 0, 4) != 4) {
					break;
				}
				int saltLen = ByteBuffer.wrap(bLen).getInt();
				if (saltLen > 0) {
					if (saltLen > fileSize) {
						break;
					}
					space = new byte [saltLen];
					if (is.read(space, 0, saltLen) != saltLen) {
						break;
					}
					entry.setSalt(new String(space));
				}

				// data
				if (is.read(bLen, 0, 4) != 4) {
					break;
				}
				int dataLen = ByteBuffer.wrap(bLen).getInt();
				if (dataLen > 0) {
					if (dataLen > fileSize) {
						break;
					}
					space = new byte [dataLen];
					if (is.read(space, 0, dataLen) != dataLen) {
						break;
					}
					entry.setData(space);
				}
				list.add(entry);
				complete = true;
			}
			is.close();
			is = null;

			// A truncated last record rejects the whole file, and the store is left unchanged.
			if (!complete) {
				// the last record was truncated
				return false;
			}

			for (int i = 0; i < list.size(); i++) {
				PasswordEntry entry = list.get(i);
			}

			// The store's contents are replaced only after the whole file has parsed.
			return new RegistrationStore(this.context).replaceAll(list);
		} catch (Exception e) {
			Log.e("aNdClipLib", e.getMessage());
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
			}
		}
		return false;
	}
}
