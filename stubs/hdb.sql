-- Stand-in for the Oracle archive (database mcs): the tables HdbGetData and HdbGetSignal read and a
-- day of samples, one every 5 minutes on 15/03/2004, of the signal //aries/sr/d-ct/1/current.
-- Loaded by stubs/setup.sh into PostgreSQL; it starts afresh on each load.
set client_min_messages = warning;
drop table if exists sdt, smt, val_101;
create table sdt (sig_id integer primary key, full_sig_name varchar(128) not null);
create table smt (sig_id integer not null, stop_date timestamp(0));
create table val_101 (rec_date timestamp(0) not null, value numeric(6, 2));
insert into sdt values (101, '//aries/sr/d-ct/1/current');
insert into smt values (101, null);
-- The beam is refilled to 199.50 mA every 8 hours and decays in between (lifetime 100 h).
insert into val_101
	select t, round((199.5 * exp(-((extract(hour from t)::int % 8) + extract(minute from t) / 60) / 100))::numeric, 2)
	from generate_series(timestamp '2004-03-15 00:00:00', timestamp '2004-03-15 23:55:00', interval '5 minutes') as t;
grant select on sdt, smt, val_101 to reader;
