-- Stand-in rows for UNIDADE SUL: export on and succeeded today (no mail); import on as 's' with
-- no event 22 at all (the generic mail).
insert into FOZ_SAN.unidadenegocio values (2, 'UNIDADE SUL');
insert into FOZ_SAN.parametroevento values ('AUTOMACAO_INTEGRACAO_EXPORTACAO_SISCOBRA', 'S');
insert into FOZ_SAN.parametroevento values ('AUTOMACAO_INTEGRACAO_IMPORTACAO_SISCOBRA', 's');
insert into FOZ_SAN.programacaoevento values (200, 21, 2, 2, to_char(sysdate, 'YYYYMMDD'), '07:00', null);
