package unnamed;

public interface IDevice {

    GpsReader getGPSReader();

    Object makeURLConnection(String url, String method);

    SoundPlayer getSoundPlayer();

    RecordStoreManager getStoreManager();
}
