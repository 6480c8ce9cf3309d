/*
 * Interface constant, implicitly public static final, set to FilePickerUtils.KIND_16 when the
 * interface is initialized.
 */
package unnamed;

public interface StoreHolder {
    FilePickerUtils store = FilePickerUtils.KIND_16;
}
