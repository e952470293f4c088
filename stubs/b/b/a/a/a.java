// Stand-in for a text helper: a(field) is true when the field's text is empty or blank.
package b.b.a.a;

import android.widget.EditText;

public class a {
    public static boolean a(EditText field) {
        return field.getText().toString().trim().isEmpty();
    }
}
