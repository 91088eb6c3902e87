package corp.ambiental.processosAutomatizados.bean;

import java.sql.Connection;
import java.sql.SQLException;

import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * Opens a fresh Oracle connection on every call, with no pooling. A SQLException is printed and
 * thrown to the caller.
 */
public class AppConfigConexao {
    //configuracao para conexao no banco
    public Connection dataSource(String url, String usuario, String senha) throws SQLException {
        DriverManagerDataSource ds = new DriverManagerDataSource();
        ds.setDriverClassName("oracle.jdbc.driver.OracleDriver");
        ds.setUrl(url);
        ds.setUsername(usuario);
        ds.setPassword(senha);
        //--Teste conexao
        try {
            return ds.getConnection();
        } catch (SQLException e) {
            e.printStackTrace();
            throw e;
        }
    }
}
