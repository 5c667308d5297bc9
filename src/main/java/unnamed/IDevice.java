/*
 * Handset services the app relies on: GPS reader, connections, sound, record storage, identifiers,
 * device descriptions and speech values.
 */
package unnamed;

public interface IDevice {

    GpsReader getGPSReader();

    Object makeURLConnection(String url, String method);

    SoundPlayer getSoundPlayer();

    RecordStoreManager getStoreManager();

    int fillUniqueIDs(byte[] ids, String[] data);

    String getHandsetType();

    String getFirmwareVersion();

    String getDeviceName();

    byte getTtsValues(byte[] types, String[] values);
}
