package Zalrino.DataServer;

/**
 * Process-wide singleton holding response settings that Main.fnRun copies from the server
 * properties on each request.
 */
public class GlobalProperties {

    private static final GlobalProperties instance = new GlobalProperties();

    private boolean useOutputStream = false;
    private String reponseEncoding = "";

    private GlobalProperties() {
    }


    public static GlobalProperties getInstance() {
        return instance;
    }

    public boolean getUseOutputStream() {
        return useOutputStream;
    }
    public void setUseOutputStream(boolean useOutputStream) {
        this.useOutputStream = useOutputStream;
    }

    public String getReponseEncoding(){
        // An empty value falls back to UTF-8. A null set through the setter is returned as null.
        return (!"".equals(reponseEncoding))?reponseEncoding:"UTF-8";
    }
    public void setReponseEncoding(String reponseEncoding){
        this.reponseEncoding = reponseEncoding;
    }
}
