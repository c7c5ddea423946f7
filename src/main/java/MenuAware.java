/**
 * Lets a screen receive the menu it returns to before being shown.
 */
public interface MenuAware {
    public void attachMenu( MenuCanvas m );
}
