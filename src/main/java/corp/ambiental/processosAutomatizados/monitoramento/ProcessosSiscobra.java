/*
 * Once a day, reads a list of Oracle connection settings from an XML file and checks two scheduled
 * events in each unit's database: event 21 for export, then event 22 for import. For each unit, a
 * check runs only when its on/off parameter is "S". If no run of the event in situation 2 or 5 is
 * dated yesterday or later, the check e-mails the configured recipients. The e-mail lists the
 * other runs in that date range, or gives a short failure notice when there are none. All units
 * get the export check before any unit gets the import check. Each unit is handled in its own try
 * block, so a failure moves on to the next unit.
 */
package corp.ambiental.processosAutomatizados.monitoramento;

import corp.ambiental.processosAutomatizados.bean.AppConfigConexao;
import corp.ambiental.processosAutomatizados.model.Conexao;
import corp.ambiental.processosAutomatizados.model.Mail;
import corp.ambiental.processosAutomatizados.service.EmailService;
import corp.ambiental.processosAutomatizados.util.ReadFileXML;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.scheduling.annotation.EnableScheduling;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
@EnableScheduling
public class ProcessosSiscobra {

    @Autowired
    EmailService emailService;

    /**
     * Semicolon-separated list of recipients; for example "a@x;b@y" becomes two recipients in
     * sendEmail.
     */
    @Value("${email.responsavel.siscobra}")
    private String emailresponsavelsiscobra;

    /**
     * Passed to the XML reader at the start of every run, so the file is read again each day.
     */
    @Value("${caminho.arquivo.conexao}")
    private String pathArquivoConexoesBancoDados;

    private final Logger log = LoggerFactory.getLogger(this.getClass());
    /**
     * Replaced on each run by the reader's result and shared by both checks of that run.
     */
    private List<Conexao> conexoes = new ArrayList<>();

    /**
     * Cron fields are second, minute, hour, day, month and weekday, so this fires at 19:01:00
     * every day in the server's default time zone.
     */
    @Scheduled(cron = "0 01 19 * * *")
    public void monitoraSiscobra() {
        // The start time goes to standard output, while the per-unit steps go to the logger.
        System.out.println("INICIADO EM: "+ LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss")));
        //leitor do arquivo xml de conexoes
        ReadFileXML readFileXML = new ReadFileXML();

        //pega os dados de conexao que estão no xml e inclui na lista
        conexoes = readFileXML.lerXML(this.pathArquivoConexoesBancoDados);

        //chama o metodo que monitora o processo
        MonitorarExportacaoSiscobra(conexoes);

        // Runs only after the export check has finished for every unit; neither method lets an
        // exception escape, so this always runs.
        this.MonitorarImportacaoSiscobra(conexoes);

    }

    /**
     * For each unit, opens a connection, reads the export on/off parameter and counts event 21
     * runs in situation 2 or 5. A count of zero makes it e-mail a report.
     */
    private void MonitorarExportacaoSiscobra(List<Conexao> conexoes){

        AppConfigConexao appConfigConexao = new AppConfigConexao();
        //faz a consulta do processo parametro
        StringBuilder sql = new StringBuilder();
        // Counts runs of event 21 in situation 2 or 5 whose dataprevexec is at least yesterday's
        // date, written as a YYYYMMDD string.
        sql.append("select count(*) as qtd ");
        sql.append("from FOZ_SAN.programacaoevento ");
        sql.append("where idevento = 21 ");
        sql.append("and ideventosituacao in(2,5) ");
        sql.append("and dataprevexec >= to_char(sysdate-1, 'YYYYMMDD') ");


        // Each unit gets its own connection, opened and closed inside this iteration.
        for (Conexao emp : conexoes) {

            log.info("Iniciando processo de monitoramento de exportação da unidade: " + emp.getUnidadeNegocio());

            //faz uma conexão para cada unidade lida no xml
            try (Connection con = appConfigConexao.dataSource(emp.getUrl(), emp.getUsuario(), emp.getSenha())) {
                // One Statement serves every query for this unit; a new executeQuery closes the
                // previous ResultSet, so rs is reassigned rather than kept.
                Statement st = con.createStatement();
                // If the parameter row is missing, the unit is skipped without an e-mail. A null
                // value throws on equalsIgnoreCase, and the catch below then ends this unit.
                ResultSet rs = st.executeQuery("select valor from FOZ_SAN.parametroevento where upper(parametro) = 'AUTOMACAO_INTEGRACAO_EXPORTACAO_SISCOBRA'");

                if (rs.next()) {

                    // processo automatizado para exportação de dados para o siscobra está ligado!!!
                    if (rs.getString(1).equalsIgnoreCase("S")) {

                        rs = st.executeQuery(sql.toString());

                        if (rs.next()) {
                            // Zero matching runs since yesterday is taken as a failure; one or
                            // more means no e-mail for this unit.
                            if (rs.getInt(1) == 0) {

                                //valida se o processo apresentou algum problema
                                StringBuilder sqlerro = new StringBuilder();
                                // Picks runs of the same event in any other situation since
                                // yesterday, formats the date as DD/MM/YYYY and keeps the first
                                // 150 characters of the stack trace (Oracle treats a start of 0 as
                                // 1).
                                sqlerro.append("select pe.id as codigo, un.unidadenegocio, e.evento, to_char(to_date(pe.dataprevexec, 'YYYYMMDD'), 'DD/MM/YYYY') as dataprevexec, pe.horaprevexec, substr(pe.stackerro,0, 150) stackerro ");
                                sqlerro.append("from FOZ_SAN.programacaoevento pe ");
                                sqlerro.append("join foz_san.unidadenegocio un on un.id = pe.idunidadenegocio ");
                                sqlerro.append("join foz_san.evento e on e.id = pe.idevento ");
                                sqlerro.append("where pe.idevento = 21 ");
                                sqlerro.append("and pe.ideventosituacao not in(2,5) ");
                                sqlerro.append("and pe.dataprevexec >= to_char(sysdate-1, 'YYYYMMDD') ");
                                // Highest id first, so the newest runs lead the message.
                                sqlerro.append("order by pe.id desc");
                                rs = st.executeQuery(sqlerro.toString());

                                String mensagem = "O PROCESSO DE INTEGRAÇÃO COM O SISCOBRA FALHOU, DETALHES ABAIXO:\n\n";

                                // Counts the rows appended, to choose between the detailed report
                                // and the generic notice.
                                int contador = 0;
                                while (rs.next()) {
                                    mensagem = mensagem + "Código do evento: " + rs.getString(1) + "\n" +
                                            "Unidade: " + rs.getString(2) + "\n" +
                                            "Evento: " + rs.getString(3) + "\n" +
                                            "Data/Hora Prevista de Execução: " + rs.getString(4) + " " + rs.getString(5) + ". \n" +
                                            "Detalhe do Erro: " + rs.getString(6) +  "\n\n";
                                    contador++;
                                }
                                if (contador > 0) {
                                    sendEmail(mensagem);
                                }else{
                                    String dataAtual = LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
                                    // Sent when no run is in situation 2 or 5 and no run in
                                    // another situation exists for the date range either.
                                    sendEmail("O PROCESSO DE EXPORTAÇÃO DE DADOS PARA O SISCOBRA FALHOU\n PARA A UNIDADE: " + emp.getUnidadeNegocio() + " NA DATA: " + dataAtual + "!!!\n POR FAVOR, ACIONE O SUPORTE!!! ");
                                }

                            }
                        }

                    }

                }


                con.close();
                st.close();
                rs.close();

                log.info("Finalizando processo de monitoramento de exportação da unidade: " + emp.getUnidadeNegocio());
            }catch (Exception e){
                // Any exception ends only this unit's check: its connection is closed and the next
                // unit is still checked in this run.
                System.out.println(e.getMessage());
            }
        }

    }

    /**
     * Does the same check as the export method for event 22 and the import parameter; only the
     * event id, parameter name and message texts differ.
     */
    private void MonitorarImportacaoSiscobra(List<Conexao> conexoes){

        AppConfigConexao appConfigConexao = new AppConfigConexao();
        //faz a consulta do processo parametro
        StringBuilder sql = new StringBuilder();
        sql.append("select count(*) as qtd ");
        sql.append("from FOZ_SAN.programacaoevento ");
        sql.append("where idevento = 22 ");
        sql.append("and ideventosituacao in(2,5) ");
        sql.append("and dataprevexec >= to_char(sysdate-1, 'YYYYMMDD') ");


        for (Conexao emp : conexoes) {

            log.info("Inicializando processo de monitoramento de importação da unidade: " + emp.getUnidadeNegocio());

            //faz uma conexão para cada unidade lida no xml
            try (Connection con = appConfigConexao.dataSource(emp.getUrl(), emp.getUsuario(), emp.getSenha())) {
                Statement st = con.createStatement();
                ResultSet rs = st.executeQuery("select valor from FOZ_SAN.parametroevento where upper(parametro) = 'AUTOMACAO_INTEGRACAO_IMPORTACAO_SISCOBRA'");

                if (rs.next()) {

                    // processo automatizado para importação de dados do siscobra está ligado!!!
                    if (rs.getString(1).equalsIgnoreCase("S")) {

                        rs = st.executeQuery(sql.toString());

                        if (rs.next()) {
                            if (rs.getInt(1) == 0) {

                                //valida se o processo apresentou algum problema
                                StringBuilder sqlerro = new StringBuilder();
                                sqlerro.append("select pe.id as codigo, un.unidadenegocio, e.evento, to_char(to_date(pe.dataprevexec, 'YYYYMMDD'), 'DD/MM/YYYY') as dataprevexec, pe.horaprevexec, substr(pe.stackerro,0, 150) stackerro ");
                                sqlerro.append("from FOZ_SAN.programacaoevento pe ");
                                sqlerro.append("join foz_san.unidadenegocio un on un.id = pe.idunidadenegocio ");
                                sqlerro.append("join foz_san.evento e on e.id = pe.idevento ");
                                sqlerro.append("where pe.idevento = 22 ");
                                sqlerro.append("and pe.ideventosituacao not in(2,5) ");
                                sqlerro.append("and pe.dataprevexec >= to_char(sysdate-1, 'YYYYMMDD') ");
                                sqlerro.append("order by pe.id desc");
                                rs = st.executeQuery(sqlerro.toString());

                                // The header differs from the export report, so e-mails from the
                                // two checks can be told apart.
                                String mensagem = "O PROCESSO DO SISCOBRA FALHOU, DETALHES ABAIXO:\n\n";

                                int contador = 0;
                                while (rs.next()) {
                                    mensagem = mensagem + "Código do evento: " + rs.getString(1) + "\n" +
                                            "Unidade: " + rs.getString(2) + "\n" +
                                            "Evento: " + rs.getString(3) + "\n" +
                                            "Data/Hora Prevista de Execução: " + rs.getString(4) + " " + rs.getString(5) + ". \n" +
                                            "Detalhe do Erro: " + rs.getString(6) + "\n\n";
                                    contador++;
                                }
                                if (contador > 0) {
                                    sendEmail(mensagem);
                                }else{
                                    String dataAtual = LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
                                    sendEmail("O PROCESSO DE IMPORTAÇÃO DE DADOS PARA O SISCOBRA FALHOU\n PARA A UNIDADE: " + emp.getUnidadeNegocio() + " NA DATA: " + dataAtual + "!!!\n POR FAVOR, ACIONE O SUPORTE!!! ");

                                }

                            }
                        }

                    }

                }


                con.close();
                st.close();
                rs.close();

                log.info("Finalizando processo de monitoramento de importação da unidade: " + emp.getUnidadeNegocio());
            }catch (Exception e){
                // As in the export check, the error is printed to standard output and the loop
                // continues with the next unit.
                System.out.println(e.getMessage());
            }
        }

    }

    //enviar o email para quem está responsável
    private void sendEmail(String mensagem) throws Exception {
        log.info("Iniciando processo de envia do e-mail do siscobra!");
        // The exception from sending is not caught here. It reaches the caller's catch, which ends
        // only the current unit's check.
        String dataHoraAtual = LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss"));
        // Builds one message per failing unit and check, so one unit can trigger two e-mails in
        // the same run.
        Mail mail = new Mail();
        mail.setFrom("relay@mail.example");
        // Splits the configured recipients on ";" with no trimming, so spaces around addresses
        // stay in them.
        mail.setRecipients(emailresponsavelsiscobra.split(";"));
        mail.setSubject("Processo de Integração Siscobra - Data: " + dataHoraAtual);
        // The timestamp is appended directly after the message text, with no separator.
        mail.setContent(mensagem + dataHoraAtual);
        emailService.sendSimpleMessage(mail);

        log.info("E-mail enviado com SUCESSO!!!!!");
    }
}
