/*
 * Text document that can also be opened from and saved to a named file, reports its name and
 * whether it changed, and carries an arbitrary user data object.
 */
package no.dravivio.client.gui.sdi;

import java.io.IOException;

import javax.swing.text.Document;

public interface IDocument extends Document {
    public void open(String fileName) throws IOException;

    public void save(String fileName) throws IOException;

    public String getName();

    public boolean isChanged();

    public void setUserData(Object data);

    public Object getUserData();
}
