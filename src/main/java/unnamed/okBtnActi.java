package unnamed;

public final class okBtnActi {
    public Payload payload;
    public Item2 item;

    public okBtnActi(Marker marker) {
    }
}
