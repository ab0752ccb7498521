import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 *
 * Wrapper around FileConnection for access to a file by its path
 */
public class FilesSystem
{
   private String sPath;
   /**
    * Set by open and cleared by close. It is null after a failed open, which most methods check
    * instead of open's return value.
    */
   private FileConnection cConnection;

   public FilesSystem(String sPath)
   {
      this.sPath = sPath;
   }

   private void close()
   {
      try
      {
         // If close throws, the field keeps the old connection.
         this.cConnection.close();
         this.cConnection = null;
      }
      catch (IOException ioe)
      {
         System.out.println(ioe.getMessage());
      }
   }

   private boolean open(int modes)
   {
      try
      {
         this.cConnection = (FileConnection)Connector.open("file://" + this.sPath, modes);
         return true;
      }
      catch (IOException ioe)
      {
         System.out.println(ioe.getMessage());
         this.cConnection = null;
         return false;
      }
   }

   public boolean create()
   {
      boolean bRet = false;
      this.open(Connector.READ_WRITE);
      try
      {
         if (this.cConnection != null)
         {
            // Deleting first means create always leaves an empty file, even where one already
            // existed.
            if (this.cConnection.exists())
               this.cConnection.delete();
            this.cConnection.create();
            this.close();
            bRet = true;
         }
      }
      catch (IOException ioe)
      {
         System.out.println(ioe.getMessage());
         this.close();
      }
      return bRet;
   }

   public String[] list()
   {
      this.open(Connector.READ);
      String[] sRet = null;
      if (this.cConnection != null)
      {
         Vector vFiles = new Vector();
         try
         {
            // The true flag includes hidden entries. An error part-way keeps the names gathered so
            // far.
            Enumeration edFiles = this.cConnection.list("*", true);
            while (edFiles.hasMoreElements())
               vFiles.addElement(edFiles.nextElement());
         }
         catch (Exception e)
         {
            System.out.println(e.getMessage());
         }
         this.close();
         sRet = new String[vFiles.size()];
         for (int n = 0; n < vFiles.size(); n ++)
            sRet[n] = this.sPath + vFiles.elementAt(n);
         vFiles = null;
      }
      // Null only when the connection could not be opened; an empty directory gives an empty
      // array.
      return sRet;
   }

   public static String[] listRoots()
   {
      Vector vRoots = new Vector();
      Enumeration enumRoots = FileSystemRegistry.listRoots();
      while (enumRoots.hasMoreElements())
         vRoots.addElement(enumRoots.nextElement());
      String[] sRet = new String[vRoots.size()];
      for (int n = 0; n < vRoots.size(); n ++)
         sRet[n] = "/" + vRoots.elementAt(n);
      vRoots = null;
      return sRet;
   }

   public boolean exists()
   {
      if (this.open(Connector.READ) == false)
         return false;
      boolean bRet = false;
      if (this.cConnection != null)
      {
         bRet = this.cConnection.exists();
         this.close();
      }
      return bRet;
   }

   public byte[] read()
   {
      if (this.open(Connector.READ) == false)
         return null;
      byte[] bRet = null;
      try
      {
         long nSize = this.cConnection.fileSize();
         bRet = new byte[(int)nSize];
         DataInputStream dis = this.cConnection.openDataInputStream();
         // A single read must fill the whole buffer, and a short read gives null. An empty file
         // yields a zero-length array, since reading into it returns 0.
         if (nSize != dis.read(bRet))
            bRet = null;
         dis.close();
         dis = null;
         this.close();
      }
      catch (IOException ioe)
      {
         System.out.println(ioe.getMessage());
         this.close();
         bRet = null;
      }
      return bRet;
   }

   public boolean write(byte[] bData)
   {
      boolean bRet = false;
      try
      {
         if (this.open(Connector.READ_WRITE) == false)
            return false;
         // Deleting and recreating leaves only bData in the file.
         if (this.cConnection.exists())
            this.cConnection.delete();
         this.cConnection.create();
         DataOutputStream dos = this.cConnection.openDataOutputStream();
         dos.write(bData, 0, bData.length);
         dos.flush();
         dos.close();
         dos = null;
         this.close();
         bRet = true;
      }
      catch (IOException ioe)
      {
         System.out.println(ioe.getMessage());
         this.close();
      }
      return bRet;
   }

   public boolean delete()
   {
      this.open(Connector.READ_WRITE);
      if (this.cConnection != null)
      {
         try
         {
            if (this.cConnection.exists())
               this.cConnection.delete();
         }
         catch (IOException ioe)
         {
            System.out.println(ioe.getMessage());
         }
         this.close();
      }
      // True is returned even when the path could not be opened or the delete failed.
      return true;
   }

   public boolean rename(String sFileName)
   {
      this.open(Connector.READ_WRITE);
      if (this.cConnection != null)
      {
         // FileConnection.rename takes a bare name, so "/x/b.txt" becomes "b.txt" and the file
         // stays in its directory.
         int nPos = sFileName.lastIndexOf('/');
         if (nPos != -1) 
            sFileName = sFileName.substring(nPos + 1);
         try
         {
            this.cConnection.rename(sFileName);
         }
         catch (IOException ioe)
         {
            System.out.println(ioe.getMessage());
         }
         this.close();
      }
      return true;
   }

   public boolean mkdir()
   {
      this.open(Connector.READ_WRITE);
      if (this.cConnection != null)
      {
         try
         {
            // Nothing happens when the path already exists, whether as a file or a directory.
            if (this.cConnection.exists() == false)
               this.cConnection.mkdir();
         }
         catch (IOException ioe)
         {
            System.out.println(ioe.getMessage());
         }
         this.close();
      }
      return true;
   }

   public long fileSize()
   {
      // -1 marks both an open failure and a size error.
      long nRet = -1;
      this.open(Connector.READ);
      if (this.cConnection != null)
      {
         try
         {
            nRet = this.cConnection.fileSize();
         }
         catch (IOException ioe)
         {
            System.out.println(ioe.getMessage());
         }
         this.close();
      }
      return nRet;
   }

   public boolean isDirectory()
   {
      boolean bRet = false;
      this.open(Connector.READ);
      if (this.cConnection != null)
      {
         bRet = this.cConnection.isDirectory();
         this.close();
      }
      return bRet;
   }

   public boolean canRead()
   {
      boolean bRet = false;
      this.open(Connector.READ);
      if (this.cConnection != null)
      {
         bRet = this.cConnection.canRead();
         this.close();
      }
      return bRet;
   }

   public boolean canWrite()
   {
      boolean bRet = false;
      this.open(Connector.READ);
      if (this.cConnection != null)
      {
         bRet = this.cConnection.canWrite();
         this.close();
      }
      return bRet;
   }

   public byte[] readFromJAR()
   {
      byte[] bRet = null;
      try
      {
         // A relative name such as "url2010.txt" resolves against this class's package. The buffer
         // is sized from available() and filled by one read.
         InputStream srcStream = this.getClass().getResourceAsStream(this.sPath);
         bRet = new byte[srcStream.available()];
         srcStream.read(bRet);
         srcStream.close();
      }
      catch (IOException ioe)
      {
         bRet = null;
      }
      return bRet;
   }

   public DataInputStream openDataInputStream()
   {
      DataInputStream ret = null;
      try
      {
         if (this.open(Connector.READ) == false)
            return null;
         // The connection stays open for the stream's lifetime; closeInputStream releases both.
         ret = this.cConnection.openDataInputStream();
      }
      catch (IOException ioe)
      {
         this.close();
         ret = null;
      }
      return ret;
   }

   public void closeInputStream(InputStream is)
   {
      try
      {
         is.close();
      }
      catch (IOException ioe)
      {
         // никаких действий (?)
      }
      // Closes the connection that openDataInputStream left open, so it must be called on the same
      // instance.
      this.close();
   }

   public DataOutputStream openDataOutputStream()
   {
      DataOutputStream ret = null;
      try
      {
         if (this.open(Connector.READ_WRITE) == false)
            return null;
         // Like write, this replaces any existing file before the stream is handed out.
         if (this.cConnection.exists())
            this.cConnection.delete();
         this.cConnection.create();
         ret = this.cConnection.openDataOutputStream();
      }
      catch (IOException ioe)
      {
         this.close();
         ret = null;
      }
      return ret;
   }

   public void closeOutputStream(OutputStream os)
   {
      try
      {
         // Flushing before close pushes buffered bytes to the file; the connection is released
         // afterwards.
         os.flush();
         os.close();
      }
      catch (IOException ioe)
      {
         // никаких действий (?)
      }
      this.close();
   }
}
