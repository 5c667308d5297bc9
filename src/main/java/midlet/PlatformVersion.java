package midlet;

public final class PlatformVersion {
    /*package*/ int major;
    /*package*/ int minor;
}
