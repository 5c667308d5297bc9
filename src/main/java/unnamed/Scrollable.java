package unnamed;

public interface Scrollable {

    // Repeated key; 0 = repeat again, -1 = stop.
    int handleKey(int key);
}
