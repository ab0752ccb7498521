/*
 * Reads a download entry from a list file on a device file root, fetches it over HTTP, saves the
 * body under that root and then ends the MIDlet. The constructor takes the list file names from
 * JAR resources and prefixes them with the root in label. It then calls download, which splits the
 * entry, writes the file and creates a marker, so the whole run happens during construction.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;

public class Download extends MIDlet {

    private String URL_str;
    /**
     * Field initialisers run before the constructor body, so the paths built there already carry
     * the root. The root is the second entry of FilesSystem.listRoots, and the array access throws
     * if fewer than two roots exist.
     */
    public String label=getlabel(1);

    public Download() {

        FilesSystem jar2010=new FilesSystem("url2010.txt");
        FilesSystem jar2020=new FilesSystem("url2020.txt");
        String name2010=new String(jar2010.readFromJAR());
        String name2020=new String(jar2020.readFromJAR());
        FilesSystem sou2010=new FilesSystem(this.label+name2010);
        FilesSystem sou2020=new FilesSystem(this.label+name2020);
        // The first list file wins whenever it exists. If it exists but can't be read, the
        // built-in default is used and the second file is never tried.
        if (sou2010.exists()){
            if (sou2010.canRead()){
                byte[] urllistbyte=sou2010.read();
                URL_str=new String(urllistbyte);
                }
            else{
                URL_str="Wheater.gif||http://informer.gismeteo.ru/28411-30.GIF";
                }
            }
        else{
            if (sou2020.canRead()){
                byte[] urllistbyte=sou2020.read();
                URL_str=new String(urllistbyte);
                }
            else{
                URL_str="Wheater.gif||http://informer.gismeteo.ru/28411-30.GIF";
                }
            }

        download();
    }

    public void startApp() {

    }

    public void pauseApp() {
        //no implementation
    }

    public void destroyApp(boolean unconditional) {
        //no implementation
    }

    public String getlabel(int n){
        String[] list=FilesSystem.listRoots();
        return list[n];
    }
    private void download() {
        String fileName;
        // entry is either "name||url" or a bare url
        if (!URL_str.startsWith("http")){
            fileName=URL_str.substring(0,URL_str.lastIndexOf('|')-1);
            URL_str=URL_str.substring(URL_str.lastIndexOf('|')+1);
            }
        else{
            fileName=URL_str.substring(URL_str.lastIndexOf('/')+1);
            }
        try{
            HttpConnection conn= (HttpConnection) Connector.open(URL_str);
            conn.setRequestMethod(HttpConnection.GET);
            InputStream in=conn.openInputStream();
            int length = (int)conn.getLength();
            // getLength gives -1 when no length is sent, so such responses are not saved, and
            // neither are empty ones.
            if (length > 0) {
                int actual = 0;
                int bytesRead = 0 ;
                byte[] data = new byte[length];
                // One read may return fewer bytes than asked, so reading repeats until the buffer
                // is full or the stream ends.
                while ((actual != length) && (bytesRead != -1)) {
                  bytesRead = in.read(data, actual, length - actual);
                  actual += bytesRead;
                  }
                try{
                    FilesSystem fp=new FilesSystem(label+fileName);
                    // a stream that ends before the declared length is not saved
                    if (actual == length) fp.write(data);
                    fp=null;
                    }
                catch (Exception e){
                    }
                }
            in.close();
            conn.close();
            in=null;
            conn=null;
            }
        catch (IOException e) {
            }
        // marker file signalling that the download run has finished
        FilesSystem okfile=new FilesSystem(label+"dwn.tmp");
        if (!okfile.exists()){okfile.create();}
        destroyApp(false);
        notifyDestroyed();
        }


    }
