-- Stand-in for a unit's Oracle schema FOZ_SAN, run by H2 in MODE=Oracle: only the tables and
-- columns that ProcessosSiscobra reads. Each unit's script adds its own rows.
create schema FOZ_SAN;
create table FOZ_SAN.parametroevento (parametro varchar(100), valor varchar(10));
create table FOZ_SAN.unidadenegocio (id int primary key, unidadenegocio varchar(100));
create table FOZ_SAN.evento (id int primary key, evento varchar(100));
create table FOZ_SAN.programacaoevento (id int primary key, idevento int, ideventosituacao int,
    idunidadenegocio int, dataprevexec varchar(8), horaprevexec varchar(5), stackerro varchar(4000));
insert into FOZ_SAN.evento values (21, 'EXPORTAÇÃO DE DADOS PARA O SISCOBRA'), (22, 'IMPORTAÇÃO DE DADOS DO SISCOBRA');
