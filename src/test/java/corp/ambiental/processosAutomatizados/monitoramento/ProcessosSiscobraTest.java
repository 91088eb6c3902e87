/*
 * Each test builds one H2 database per unit, writes their conexao elements to the XML path the
 * context reads, runs monitoraSiscobra and then inspects what the SMTP server received. Unit names
 * differ across tests, and each name picks its own in-memory database, so rows inserted for one
 * test stay in that test's database.
 */
package corp.ambiental.processosAutomatizados.monitoramento;

import static org.assertj.core.api.Assertions.assertThat;

import com.icegreen.greenmail.junit5.GreenMailExtension;
import com.icegreen.greenmail.util.ServerSetupTest;

import jakarta.mail.internet.MimeMessage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.RegisterExtension;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * Runs monitoraSiscobra in the real context against units in H2 (MODE=Oracle) and an in-process
 * SMTP server. Each mail reaches both recipients, so GreenMail holds two messages per mail,
 * grouped by recipient.
 */
@SpringBootTest(properties = {"caminho.arquivo.conexao=target/conexoes-teste.xml",
        "email.responsavel.siscobra=cobranca@mail.example;suporte@mail.example", "spring.mail.port=3025"})
class ProcessosSiscobraTest {

    // ServerSetupTest.SMTP listens on port 3025, the same port set in spring.mail.port above, so
    // EmailService delivers here.
    @RegisterExtension
    static GreenMailExtension greenMail = new GreenMailExtension(ServerSetupTest.SMTP);

    @Autowired
    ProcessosSiscobra processosSiscobra;

    private static final DateTimeFormatter DATA = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    @Test
    void exportacaoComFalhaEnviaOsEventosDoPeriodo() throws Exception {
        // Rows 101 and 102 fall on yesterday and today and are reported; row 100, two days back,
        // is outside the period. Row 101's detail is 10 letters plus 190 dots plus FIM, 203
        // characters in all.
        MimeMessage[] emails = monitora(unidade("NORTE",
                "insert into FOZ_SAN.parametroevento values ('AUTOMACAO_INTEGRACAO_EXPORTACAO_SISCOBRA', 'S')",
                "insert into FOZ_SAN.programacaoevento values (100, 21, 3, 1, to_char(sysdate-2, 'YYYYMMDD'), '06:00', 'fora do periodo')",
                "insert into FOZ_SAN.programacaoevento values (101, 21, 3, 1, to_char(sysdate-1, 'YYYYMMDD'), '19:00', rpad('erro longo', 200, '.') || 'FIM')",
                "insert into FOZ_SAN.programacaoevento values (102, 21, 4, 1, to_char(sysdate, 'YYYYMMDD'), '07:00', 'timeout')"));

        // The failures produce one mail, and it goes to two recipients, so there are two messages.
        assertThat(emails).hasSize(2);
        // The recipients come from the semicolon-separated property, in the order they are written
        // there.
        assertThat(emails[0].getAllRecipients()).extracting(Object::toString)
                .containsExactly("cobranca@mail.example", "suporte@mail.example");
        assertThat(emails[0].getSubject()).startsWith("Processo de Integração Siscobra - Data: " + LocalDate.now().format(DATA));
        String evento = "Unidade: NORTE\nEvento: EXPORTAÇÃO DE DADOS PARA O SISCOBRA\nData/Hora Prevista de Execução: ";
        // Event 102 (today) comes before event 101 (yesterday). The detail of 101 is expected to
        // be cut to 150 characters (10 letters plus 140 dots), so FIM is dropped. Each date and
        // time is followed by ". " before the line break.
        assertThat(texto(emails[0])).startsWith("O PROCESSO DE INTEGRAÇÃO COM O SISCOBRA FALHOU, DETALHES ABAIXO:\n\n"
                + "Código do evento: 102\n" + evento + LocalDate.now().format(DATA) + " 07:00. \nDetalhe do Erro: timeout\n\n"
                + "Código do evento: 101\n" + evento + LocalDate.now().minusDays(1).format(DATA) + " 19:00. \n"
                + "Detalhe do Erro: " + "erro longo" + ".".repeat(140) + "\n\n")
                .doesNotContain("fora do periodo");
    }

    @Test
    void exportacaoEImportacaoLigadasSemEventoEnviamAlertaGenerico() throws Exception {
        // The import flag is a lowercase 's' and still counts as on. There are no events at all,
        // so each process gets a generic alert.
        MimeMessage[] emails = monitora(unidade("SUL",
                "insert into FOZ_SAN.parametroevento values ('AUTOMACAO_INTEGRACAO_EXPORTACAO_SISCOBRA', 'S')",
                "insert into FOZ_SAN.parametroevento values ('AUTOMACAO_INTEGRACAO_IMPORTACAO_SISCOBRA', 's')"));

        // This is two alerts times two recipients. Because the messages are grouped by recipient,
        // indexes 0 and 1 are the first recipient's export alert and import alert.
        assertThat(emails).hasSize(4);
        assertThat(texto(emails[0])).startsWith("O PROCESSO DE EXPORTAÇÃO DE DADOS PARA O SISCOBRA FALHOU\n PARA A UNIDADE: SUL NA DATA: ");
        assertThat(texto(emails[1])).startsWith("O PROCESSO DE IMPORTAÇÃO DE DADOS PARA O SISCOBRA FALHOU\n PARA A UNIDADE: SUL NA DATA: "
                + LocalDate.now().format(DATA) + "!!!\n POR FAVOR, ACIONE O SUPORTE!!! ");
    }

    @Test
    void processoComSucessoDesligadoOuSemParametroNaoEnviaEmail() throws Exception {
        MimeMessage[] emails = monitora(
                // senha errada: so esta unidade falha, nos dois lacos
                unidade("SENHA").replace("<Senha></Senha>", "<Senha>errada</Senha>"),
                unidade("SUCESSO",
                        "insert into FOZ_SAN.parametroevento values ('AUTOMACAO_INTEGRACAO_EXPORTACAO_SISCOBRA', 'S')",
                        "insert into FOZ_SAN.parametroevento values ('AUTOMACAO_INTEGRACAO_IMPORTACAO_SISCOBRA', 'S')",
                        "insert into FOZ_SAN.programacaoevento values (1, 21, 2, 1, to_char(sysdate, 'YYYYMMDD'), '07:00', null)",
                        "insert into FOZ_SAN.programacaoevento values (2, 22, 5, 1, to_char(sysdate-1, 'YYYYMMDD'), '07:00', null)"),
                unidade("DESLIGADA",
                        "insert into FOZ_SAN.parametroevento values ('AUTOMACAO_INTEGRACAO_EXPORTACAO_SISCOBRA', 'N')",
                        "insert into FOZ_SAN.programacaoevento values (3, 21, 3, 1, to_char(sysdate, 'YYYYMMDD'), '07:00', 'falha')"),
                // a ultima unidade envia, o que mostra que as anteriores foram verificadas sem parar o laco
                unidade("LIGADA", "insert into FOZ_SAN.parametroevento values ('AUTOMACAO_INTEGRACAO_EXPORTACAO_SISCOBRA', 'S')",
                        "insert into FOZ_SAN.parametroevento values ('AUTOMACAO_INTEGRACAO_IMPORTACAO_SISCOBRA', 'S')",
                        "insert into FOZ_SAN.programacaoevento values (4, 22, 3, 1, to_char(sysdate-2, 'YYYYMMDD'), '07:00', 'antiga')"));

        // Only LIGADA sends mail. SENHA cannot connect, SUCESSO has in-period events with a null
        // detail, and DESLIGADA has its export flag at 'N' and no import parameter. LIGADA's only
        // event is two days old, so it gets two generic alerts, sent to two recipients.
        assertThat(emails).hasSize(4);
        assertThat(texto(emails[0])).contains("EXPORTAÇÃO DE DADOS PARA O SISCOBRA FALHOU\n PARA A UNIDADE: LIGADA ");
        assertThat(texto(emails[1])).contains("IMPORTAÇÃO DE DADOS PARA O SISCOBRA FALHOU\n PARA A UNIDADE: LIGADA ");
    }

    @Test
    void arquivoDeConexoesInvalidoNaoVerificaNenhumaUnidade() throws Exception {
        // The lone "<conexao>" leaves the XML unclosed, so parsing fails and the reader returns an
        // empty list. No unit is checked and no mail is sent.
        assertThat(monitora("<conexao>")).isEmpty();
    }

    // cria a unidade em H2 com o esquema de stubs/ e as linhas dadas; devolve seu elemento do xml
    private String unidade(String nome, String... linhas) throws Exception {
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after the connection below closes,
        // so monitoraSiscobra can still open it by this URL.
        String url = "jdbc:h2:mem:" + nome + ";MODE=Oracle;DB_CLOSE_DELAY=-1";
        try (Connection con = DriverManager.getConnection(url, "sa", ""); Statement st = con.createStatement()) {
            // The script path is resolved against the working directory, and the script creates
            // the FOZ_SAN tables that the inserts below rely on.
            st.execute("runscript from 'stubs/foz_san.sql'");
            PreparedStatement ps = con.prepareStatement("insert into FOZ_SAN.unidadenegocio values (1, ?)");
            ps.setString(1, nome);
            ps.execute();
            for (String linha : linhas) {
                st.execute(linha);
            }
        }
        // The empty Senha matches the empty password used for "sa" above. The wrong-password case
        // replaces exactly this text.
        return "<conexao><Url>" + url + "</Url><Usuario>sa</Usuario><Senha></Senha><UnidadeNegocio>" + nome + "</UnidadeNegocio></conexao>";
    }

    private MimeMessage[] monitora(String... unidades) throws Exception {
        // The path must equal caminho.arquivo.conexao set on the class, because that is the file
        // monitoraSiscobra reads.
        Files.writeString(Path.of("target/conexoes-teste.xml"), "<conexoes>" + String.join("", unidades) + "</conexoes>");
        processosSiscobra.monitoraSiscobra();
        return greenMail.getReceivedMessages();
    }

    private String texto(MimeMessage email) throws Exception {
        // The SMTP body arrives with CRLF line breaks, so they are turned into \n to match the
        // expected texts.
        return email.getContent().toString().replace("\r\n", "\n");
    }
}
