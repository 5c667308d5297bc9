package unnamed;

final class ImageIds {
    static final String ICON = "/i/general/my_location.png";
}
