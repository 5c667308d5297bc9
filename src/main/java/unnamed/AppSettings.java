/*
 * Holds application-wide settings as static fields and persists them in a record store with two
 * records. Record 1 is a header holding a version int, savedTimestamp and savedToken, and record 2
 * is the settings body. loadSettings reads the header: a version of 100 or more means record 2
 * holds keyed entries, parsed by loadKeyedSettings, while lower versions are older positional
 * layouts that loadVersionedSettings parses and then migrates to the keyed form. saveSettings
 * writes the keyed body only when settingsDirty is set, and any load or save failure calls
 * rewriteSettingsStore, which recreates the store with a fresh header. setRecordStoreManager must
 * run before any load or save, since every store access goes through it.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;

public class AppSettings
{

	public static boolean initialized = true;
	public static int option;
	public static String phoneModel = "northtel";
	public static String lastRouteName = "";
	public static String lastSearchText = "";
	public static String lastErrorText = "";


	public static int scrollStepPx = 300;


	public static int mapWidthPx = 600;


	public static int mapHeightPx = 600;


	public static int tileSizePx = 40;


	public static int modeIndex = 0;


	public static int displayMode = 1;


	public static boolean restored = false;


	public static boolean showTraffic = false;


	public static boolean demoMode = false;


	public static boolean nightMode = false;


	public static boolean debugEnabled = BuildFlags.testMode;


	/**
	 * Display names indexed by routeTypeIndex; initOptionNames replaces these built-in defaults
	 * with StringTable entries.
	 */
	public static String[] routeTypeNames =
	{
		"Fastest", "Shortest", "Pedestrian"
	};


	private static String[] mapModeNames =
	{
		"Sliding Maps", "Maneuver Maps"
	};


	private static String[] distanceUnitNames =
	{
		"Km, Meters", "Miles, Yards"
	};

	private static String[] zoomModeNames =
	{
		"Automatic", "Manual"
	};

	/**
	 * Written with savedToken into the header record by saveSessionHeader and
	 * rewriteSettingsStore; -1 stays until a stored header supplies a value.
	 */
	public static long savedTimestamp = -1L;

	private static String savedToken = "";

	public static String homeAddress = "";

	public static String gpsUrl = "";

	public static String favoriteName = "";


	/**
	 * Stored under key 4; bodies older than version 14 reset any value outside 0..2 to 0.
	 */
	public static byte routeTypeIndex = 0;


	public static boolean avoidTolls = false;


	public static boolean avoidHighways = false;


	/**
	 * Stored under key 7; 24 applies until a stored value replaces it.
	 */
	public static int optionMask = 24;


	public static byte voiceType = 0;


	public static byte unitSystem = 0;


	public static int historyCount = 0;


	public static boolean autoReroute = false;


	public static int zoomLevel = 4;


	/**
	 * Restored by Account.read under key 26, while saveSettings writes its fields inline, so that
	 * write order has to stay in step with what Account.read consumes.
	 */
	public static Account lastPosition = new Account();


	public static byte mapDetailLevel = 4;


	public static boolean soundEnabled = true;


	public static byte tipIndex = 0;

	/**
	 * setCurrentMode only assigns MODE_FULL or MODE_BASIC, but key 24 loads whatever byte was
	 * stored.
	 */
	private static int MODE_FULL = 1, MODE_BASIC = 2, currentMode = MODE_FULL;


	public static int defaultStyle;


	public static boolean reportErrors = false;


	public static byte backlightMode = 2;


	public static byte volumePercent = 100;

	private static boolean announceNames = true;


	/**
	 * Gate for saveSettings: nothing is written while it is false, and saveSettings clears it
	 * before writing.
	 */
	public static boolean settingsDirty = false;


	private static RecordStoreManager recordStoreManager;


	public static boolean persistEnabled = true;


	public static boolean hideLanes = false;


	public static int lastErrorCode = -1;


	public static String lastRouteLabel = "";


	public static boolean saveOnExit = true;

	static
	{
		// Build-time default; key 22 in the stored settings overrides it.
		defaultStyle = StyleDefaults.defaultStyle;
	}


	/**
	 * Reads the header record and dispatches on its version; a missing store, a missing header or
	 * any exception ends in rewriteSettingsStore, and fields already assigned keep their values.
	 */
	public static final void loadSettings()
	{
		settingsDirty = false;
		// Preset so these stay true when the stored settings lack key 5 or key 31.
		avoidTolls = true;
		restored = true;

		boolean success = true;
		RecordStore rs = null;

		try
		{
			byte[] data = null;
			// Opening with false does not create the store; a null result leaves data null, which
			// counts as a failure.
			if ((rs = recordStoreManager.open("Inca_settings", false)) != null)
			{
				data = rs.readRecord(1);
			}
			if (data == null)
			{
				success = false;
			}
			else
			{
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
				int version = dis.readInt();

				// a header version of 100 or more means the settings are stored as key/value pairs
				if (version >= 100)
				{
					savedTimestamp = dis.readLong();
					savedToken = dis.readUTF();
					loadKeyedSettings(rs);
				}
				else
				{
					loadVersionedSettings(rs, dis, version);
				}
				// Closed here only on success; on failure rewriteSettingsStore closes it.
				rs.close();
			}
		}
		catch (Exception e)
		{
			success = false;
		}

		if (!success)
		{
			rewriteSettingsStore(rs);
		}
	}

	/**
	 * Record 2 is a run of entries, each an int key followed by a value whose type that key fixes,
	 * e.g. int 11 then int 4 sets zoomLevel to 4; entries may come in any order and a later
	 * duplicate overwrites an earlier one.
	 */
	private static final void loadKeyedSettings(RecordStore rs)
	{
		byte[] data;
		if ((data = rs.readRecord(2)) != null)
		{
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
			boolean more = true;

			try
			{
				while (more)
				{
					try
					{
						// An EOFException from this read marks the normal end of the entries; one
						// raised inside a value also just stops reading, keeping what was
						// assigned.
						int key = dis.readInt();

						switch (key)
						{
							case 0:
								homeAddress = dis.readUTF();
								break;
							case 1:
								gpsUrl = dis.readUTF();
								break;
							case 2:
								favoriteName = dis.readUTF();
								break;
							case 4:
								routeTypeIndex = dis.readByte();
								break;
							case 5:
								avoidTolls = dis.readBoolean();
								break;
							case 6:
								avoidHighways = dis.readBoolean();
								break;
							case 7:
								optionMask = dis.readInt();
								break;
							case 9:
								unitSystem = dis.readByte();
								break;
							case 10:
								autoReroute = dis.readBoolean();
								break;
							case 11:
								zoomLevel = dis.readInt();
								break;
							case 13:
								reportErrors = dis.readBoolean();
								break;
							case 14:
								backlightMode = dis.readByte();
								break;
							case 15:
								historyCount = dis.readInt();
								break;
							case 19:
								volumePercent = dis.readByte();
								break;
							case 20:
								announceNames = dis.readBoolean();
								break;
							case 21:
								// Key 21 targets Config.option, not this class's own option field.
								Config.option = dis.readInt();
								break;
							case 22:
								defaultStyle = dis.readInt();
								break;
							case 23:
								// The stored value is read to keep the stream aligned, then
								// hideLanes is set to false regardless of it.
								hideLanes = dis.readBoolean();
								hideLanes = false;
								break;
							case 24:
								currentMode = dis.readByte();
								break;
							case 25:
								mapDetailLevel = dis.readByte();
								break;
							case 26:
								lastPosition.read(dis);
								break;
							case 29:
								soundEnabled = dis.readBoolean();
								break;
							case 30:
								lastRouteLabel = dis.readUTF();
								break;
							case 31:
								restored = dis.readBoolean();
								break;
							case 32:
								showTraffic = dis.readBoolean();
								break;
							case 33:
								saveOnExit = dis.readBoolean();
								break;
							case 34:
								lastErrorCode = dis.readInt();
								break;
							default:
								// An unknown key cannot be skipped because its value's length is
								// unknown, so parsing stops and the store is rewritten.
								throw new Exception("not a valid key");
						}
					}
					catch (EOFException eofe)
					{
						// end of the record: all keys read
						more = false;
					}
				}
			}
			catch (Exception e)
			{
				rewriteSettingsStore(rs);
				return;
			}
		}
	}

	/**
	 * Parses the positional layouts older than the keyed format, then always recreates the store
	 * and saves the current values in keyed form, so each old layout is read only once.
	 */
	private static final void loadVersionedSettings(RecordStore rs, DataInputStream dis, int version)
	{
		// Below version 11: from version 4 on, lastPosition sits in record 2 and the settings in
		// record 3, while earlier versions continue in record 1 right after the version int.
		if (version < 11)
		{
			try
			{
				if (version >= 4)
				{
					lastPosition.read(new DataInputStream(new ByteArrayInputStream(rs.readRecord(2))));

					dis = new DataInputStream(new ByteArrayInputStream(rs.readRecord(3)));
				}

				routeTypeIndex = dis.readByte();
				optionMask = dis.readInt();
				voiceType = dis.readByte();
				gpsUrl = dis.readUTF();
				unitSystem = dis.readByte();

				// Reads whose results are dropped skip stored fields that are no longer kept, so
				// the fields after them stay aligned.
				dis.readInt();

				// A type byte of 13 selects EmptySegment and any other value a ByteMessage of that
				// type; either one is parsed only to move past its bytes.
				byte defaultSegmentType = dis.readByte();

				if (defaultSegmentType == 13)
				{
					new EmptySegment().read(dis, true, 1);
				}
				else
				{
					new ByteMessage(defaultSegmentType).read(dis, true, 1);
				}

				homeAddress = dis.readUTF();


				dis.readBoolean();
				favoriteName = dis.readUTF();
				autoReroute = dis.readBoolean();
				zoomLevel = dis.readInt();

				dis.readBoolean();
				dis.readBoolean();

				// Each following check reads a field only if that version stored it; e.g. version
				// 3 reads the timestamp and token, then skips every later field, since
				// reportErrors needs version 5.
				if (version < 4)
					lastPosition.read(dis);
				dis.readBoolean();
				if (version > 1)
					dis.readBoolean();
				if (version > 2)
				{
					savedTimestamp = dis.readLong();
					savedToken = dis.readUTF();
				}
				if (version > 4)
					reportErrors = dis.readBoolean();
				if (version > 5)
					dis.readUTF();
				if (version > 6)
					backlightMode = dis.readByte();
				if (version > 7)
				{
					historyCount = dis.readInt();
				}
				if (version > 8)
				{
					// cnt pairs of strings are read and discarded.
					int cnt = dis.readInt();
					for (int j = 0; j < cnt; ++j)
					{
						dis.readUTF();
						dis.readUTF();
					}
				}
				if (version > 9)
				{
					dis.readUTF();
				}
				dis.close();
			}
			catch (Exception e)
			{
			}

			// Any read error above is ignored, keeping the fields read so far; these two callbacks
			// run only for the layouts below version 11.
			Lists.onSettingsLoaded();
			Navigation.onSettingsLoaded();
		}
		else
		{
			try
			{
				// Versions 11 to 99: the header continues with timestamp and token, and record 2
				// holds the settings as fixed-position fields.
				savedTimestamp = dis.readLong();
				savedToken = dis.readUTF();
				try
				{
					byte[] data;
					if ((data = rs.readRecord(2)) != null)
					{
						dis = new DataInputStream(new ByteArrayInputStream(data));
						homeAddress = dis.readUTF();
						gpsUrl = dis.readUTF();
						favoriteName = dis.readUTF();

						dis.readUTF();

						routeTypeIndex = dis.readByte();
						// Version 14 added the two avoid flags; before that, a routeTypeIndex
						// outside 0..2 is reset to 0 and marked for saving.
						if (version >= 14)
						{
							avoidTolls = dis.readBoolean();
							avoidHighways = dis.readBoolean();
						}
						else
						{
							if (routeTypeIndex <= 2 && routeTypeIndex >= 0)
							{
							}
							else
							{
								routeTypeIndex = 0;
								settingsDirty = true;
							}
						}

						optionMask = dis.readInt();

						dis.readByte();

						unitSystem = dis.readByte();

						dis.readBoolean();

						autoReroute = dis.readBoolean();
						zoomLevel = dis.readInt();

						dis.readBoolean();

						tipIndex = 0;

						// From version 15 an int is stored here, before that a boolean; both are
						// skipped.
						if (version > 14)
						{
							dis.readInt();
						}
						else
						{
							dis.readBoolean();
						}

						reportErrors = dis.readBoolean();

						backlightMode = dis.readByte();

						historyCount = dis.readInt();

						dis.readBoolean();

						lastPosition.read(dis);

						int cnt = dis.readInt();
						for (int j = 0; j < cnt; j++)
						{
							dis.readUTF();
							dis.readUTF();
						}
						dis.readUTF();
						dis.readByte();

						// Later fields appear from versions 12, 13, 14, 16 and 17; e.g. version 16
						// reads through lastRouteLabel but leaves restored and showTraffic at
						// their current values.
						if (version > 11)
						{
							volumePercent = dis.readByte();
							announceNames = dis.readBoolean();
						}

						if (version > 12)
							Config.option = dis.readInt();

						if (version > 13)
							defaultStyle = dis.readInt();

						if (version > 15)
						{
							hideLanes = dis.readBoolean();
							hideLanes = false;
							currentMode = dis.readByte();
							mapDetailLevel = dis.readByte();
							soundEnabled = dis.readBoolean();
							lastRouteLabel = dis.readUTF();
						}

						if (version > 16)
						{
							restored = dis.readBoolean();
							showTraffic = dis.readBoolean();
						}
					}
				}
				catch (Exception e)
				{
				}
			}
			catch (Exception e)
			{
				// Only a failed read of the header's timestamp or token rewrites the store here;
				// errors in record 2 are swallowed by the inner catch.
				rewriteSettingsStore(rs);
			}
		}

		// migrate the old format: recreate the store and save in the keyed format
		rewriteSettingsStore(rs);
		// Marking dirty is required because saveSettings writes nothing otherwise; afterwards the
		// store holds a version-100 header and a keyed body.
		settingsDirty = true;
		saveSettings();
	}


	/**
	 * Overwrites only record 1 with a version-100 header, leaving the keyed body untouched;
	 * returns true when the write did not throw, and errors from close are ignored.
	 */
	public static final boolean saveSessionHeader()
	{
		boolean success = false;
		RecordStore rs = null;

		try
		{
			rs = recordStoreManager.open("Inca_settings", false);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeInt(100);
			dos.writeLong(savedTimestamp);
			dos.writeUTF(savedToken);
			rs.writeRecord(1, baos.toByteArray(), 0, baos.size());
			success = true;
		}
		catch (Exception e)
		{
		}

		if (rs != null)
		{
			try
			{
				rs.close();
			}
			catch (Exception e)
			{
			}
		}

		return success;
	}


	/**
	 * Writes every keyed entry into record 2; result is 0 on success, -1 when the store cannot be
	 * opened, -2 on an exception, or else the nonzero code from writeRecord or close.
	 */
	public static final boolean saveSettings()
	{
		if (!settingsDirty)
			return false;

		// Cleared before writing, so a failed save is not retried until something marks the
		// settings dirty again.
		settingsDirty = false;
		int result = 0;
		RecordStore rs = null;

		try
		{
			if ((rs = recordStoreManager.open("Inca_settings", false)) != null)
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);

				// Each entry is the int key followed by its value, in the type loadKeyedSettings
				// reads for that key.
				dos.writeInt(0);
				dos.writeUTF(homeAddress);
				dos.writeInt(1);
				dos.writeUTF(gpsUrl);
				dos.writeInt(2);
				dos.writeUTF(favoriteName);
				dos.writeInt(4);
				dos.writeByte(routeTypeIndex);
				dos.writeInt(5);
				dos.writeBoolean(avoidTolls);
				dos.writeInt(6);
				dos.writeBoolean(avoidHighways);
				dos.writeInt(7);
				dos.writeInt(optionMask);
				dos.writeInt(9);
				dos.writeByte(unitSystem);
				dos.writeInt(10);
				dos.writeBoolean(autoReroute);
				dos.writeInt(11);
				dos.writeInt(zoomLevel);
				dos.writeInt(13);
				dos.writeBoolean(reportErrors);
				dos.writeInt(14);
				dos.writeByte(backlightMode);
				dos.writeInt(15);
				dos.writeInt(historyCount);
				dos.writeInt(26);
				// Key 26 writes lastPosition's fields inline; this order must match what
				// Account.read consumes when loading.
				Account prefs = lastPosition;
				dos.writeInt(prefs.storedLat);
				dos.writeInt(prefs.storedLon);
				dos.writeInt(prefs.status);
				dos.writeInt(prefs.storedHeading);
				dos.writeInt(prefs.satellites);
				dos.writeInt(prefs.limit);
				dos.writeLong(prefs.timestamp);
				dos.writeInt(prefs.checksum);
				dos.writeInt(19);
				dos.writeByte(volumePercent);
				dos.writeInt(20);
				dos.writeBoolean(announceNames);
				dos.writeInt(21);
				dos.writeInt(Config.option);
				dos.writeInt(22);
				dos.writeInt(defaultStyle);
				dos.writeInt(23);
				// Key 23 always stores true; loading discards it and sets hideLanes to false.
				dos.writeBoolean(true);
				dos.writeInt(24);
				dos.writeByte(currentMode);
				dos.writeInt(25);
				dos.writeByte(mapDetailLevel);
				dos.writeInt(29);
				dos.writeBoolean(soundEnabled);
				dos.writeInt(30);
				dos.writeUTF(lastRouteLabel);
				dos.writeInt(31);
				dos.writeBoolean(restored);
				dos.writeInt(32);
				dos.writeBoolean(showTraffic);
				dos.writeInt(33);
				dos.writeBoolean(saveOnExit);
				result = rs.writeRecord(2, baos.toByteArray(), 0, baos.size());
			}
			else
			{
				result = -1;
			}
		}
		catch (Exception e)
		{
			result = -2;
		}

		if (result == 0)
		{
			// close runs only after a successful write, and its code becomes the result.
			result = rs.close();
		}

		if (result != 0)
		{
			// Any failure recreates the store, which drops the stored body until the next
			// successful save.
			rewriteSettingsStore(rs);
		}

		return result == 0;
	}

	/**
	 * Closes rs if given, deletes the store, then recreates it with a version-100 header followed
	 * by a second record, matching the two-record layout loadSettings reads; every error is
	 * swallowed, so a failed delete or create is not reported.
	 */
	private static final void rewriteSettingsStore(RecordStore rs)
	{
		try
		{
			if (rs != null)
				rs.close();
			recordStoreManager.delete("Inca_settings");
		}
		catch (Exception e)
		{
		}

		try
		{
			if ((rs = recordStoreManager.open("Inca_settings", true)) != null)
			{
				ByteArrayOutputStream headerBaos = new ByteArrayOutputStream();
				DataOutputStream headerDos = new DataOutputStream(headerBaos);
				headerDos.writeInt(100);
				headerDos.writeLong(savedTimestamp);
				headerDos.writeUTF(savedToken);

				byte[] headerData = headerBaos.toByteArray();
				rs.addRecord(headerData, 0, headerData.length);

				// reset empties the buffer while headerDos keeps writing into it, so the second
				// record holds only the string written next.
				headerBaos.reset();
				headerDos.writeUTF("");
				headerDos.close();

				byte[] unusedData = headerBaos.toByteArray();
				rs.addRecord(unusedData, 0, unusedData.length);
				rs.close();
			}
		}
		catch (Exception e)
		{
		}
	}


	/**
	 * Replaces the built-in option names with StringTable entries; if StringTable has not been
	 * loaded, its count is 0, so each entry becomes an out-of-range marker such as "** 277 out of
	 * range".
	 */
	public static void initOptionNames()
	{
		routeTypeNames = new String[3];
		routeTypeNames[0] = StringTable.getString(277);
		routeTypeNames[1] = StringTable.getString(278);
		routeTypeNames[2] = StringTable.getString(279);

		distanceUnitNames = new String[2];
		distanceUnitNames[0] = StringTable.getString(597);
		distanceUnitNames[1] = StringTable.getString(598);

		zoomModeNames = new String[2];
		zoomModeNames[0] = StringTable.getString(282);
		zoomModeNames[1] = StringTable.getString(283);

		mapModeNames = new String[2];
		mapModeNames[0] = StringTable.getString(280);
		mapModeNames[1] = StringTable.getString(281);
	}


	public static boolean isMetric()
	{
		// Only unitSystem 0 counts as metric; any other stored byte reports non-metric.
		if (unitSystem == 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}


	public static void setRecordStoreManager(RecordStoreManager mgr)
	{
		recordStoreManager = mgr;
	}


	public static void setCurrentMode(int mode)
	{
		// 400 selects MODE_FULL and any other value MODE_BASIC; the change is marked dirty for the
		// next saveSettings.
		if (mode == 400)
		{
			currentMode = MODE_FULL;
		}
		else
		{
			currentMode = MODE_BASIC;
		}
		AppSettings.settingsDirty = true;
	}

}
