/*
 * Holds the settings for one database: its JDBC URL, user, password and business unit name, kept
 * in fields with plain getters and setters. The monitor gets a list of these from the XML reader
 * and opens one connection per entry from the first three values.
 */
package corp.ambiental.processosAutomatizados.model;

public class Conexao {
    private String Url;
    private String Usuario;
    private String Senha;
    /**
     * Not used to connect; the monitor puts it only in log lines and alert e-mails.
     */
    private String UnidadeNegocio;

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }

    public String getUsuario() {
        return Usuario;
    }

    public void setUsuario(String usuario) {
        Usuario = usuario;
    }

    public String getSenha() {
        return Senha;
    }

    public void setSenha(String senha) {
        Senha = senha;
    }

    public String getUnidadeNegocio() {
        return UnidadeNegocio;
    }

    public void setUnidadeNegocio(String unidadeNegocio) {
        UnidadeNegocio = unidadeNegocio;
    }

    @Override
    public String toString() {
        return "Conexao{" +
                "Url='" + Url + '\'' +
                ", Usuario='" + Usuario + '\'' +
                ", Senha='" + Senha + '\'' +
                ", UnidadeNegocio='" + UnidadeNegocio + '\'' +
                '}';
    }
}
