/*
 * Mail settings: login type, sender, recipient, subject, text, attatchment, server, port,
 * username, password, and ssl as an int.
 */
package encoder.vmukti.provisioning;

import java.io.Serializable;

public class EmailCfg implements Serializable {

    public int logintype;
    public String from;
    public String to;
    public String subject;
    public String text;
    public String attatchment;
    public String emailserver;
    public int emailport;
    public String emailusername;
    public String emailpassword;
    public int ssl;
}
