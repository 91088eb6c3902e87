-- Stand-in rows for UNIDADE NORTE: export on, with failed events since yesterday and none in
-- situation 2 or 5 (the detailed mail); import off, so its failed event gives no mail.
insert into FOZ_SAN.unidadenegocio values (1, 'UNIDADE NORTE');
insert into FOZ_SAN.parametroevento values ('AUTOMACAO_INTEGRACAO_EXPORTACAO_SISCOBRA', 'S');
insert into FOZ_SAN.parametroevento values ('AUTOMACAO_INTEGRACAO_IMPORTACAO_SISCOBRA', 'N');
insert into FOZ_SAN.programacaoevento values
    (100, 21, 3, 1, to_char(sysdate-3, 'YYYYMMDD'), '19:00', 'falha antiga, fora da janela'),
    (101, 21, 3, 1, to_char(sysdate-1, 'YYYYMMDD'), '19:00', 'java.sql.SQLRecoverableException: IO Error: The Network Adapter could not establish the connection (CONNECTION_ID=siscobra-exportacao) at oracle.jdbc.driver.T4CConnection.logon(T4CConnection.java:854)'),
    (102, 21, 4, 1, to_char(sysdate, 'YYYYMMDD'), '07:00', 'Timeout na chamada ao servico do Siscobra'),
    (103, 22, 3, 1, to_char(sysdate, 'YYYYMMDD'), '07:30', 'importacao desligada');
