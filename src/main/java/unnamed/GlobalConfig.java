package unnamed;

final class GlobalConfig {
    static Font2 defaultFont;
    static int countdownMs = 30000;
    static int speechRate = 80000;
    static int speechOffset = 300000;
}
