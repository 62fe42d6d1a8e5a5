-- 部级流水号 (f_sid_2) of each ledger operation record: what the ministry sync sends as lsh, uploads
-- as xmbh and matches uploads by. The code never sets it, so it is drawn here when a row is written without one: the
-- indicator region code, the year and an 8-digit sequence (numeric, as the relation sync compares
-- these numbers as Long).
CREATE SEQUENCE IF NOT EXISTS seq_zbph_zbk_czmx_sid_2;

CREATE OR REPLACE FUNCTION fn_zbph_zbk_czmx_sid_2() RETURNS trigger AS $$
BEGIN
    IF (NEW.f_sid_2 IS NULL OR NEW.f_sid_2 = '') AND TG_OP = 'UPDATE' THEN
        NEW.f_sid_2 := OLD.f_sid_2;  -- an entity saved again without it keeps its number
    END IF;
    IF NEW.f_sid_2 IS NULL OR NEW.f_sid_2 = '' THEN
        NEW.f_sid_2 := coalesce(substr(NEW.f_zbxzqdm, 1, 6), '000000')
            || to_char(coalesce(NEW.f_date, now()), 'YYYY')
            || lpad(nextval('seq_zbph_zbk_czmx_sid_2')::text, 8, '0');
    END IF;
    RETURN NEW;
END;
$$ LANGUAGE plpgsql;

DROP TRIGGER IF EXISTS trg_zbph_zbk_czmx_sid_2 ON tb_zbph_zbk_czmx;
CREATE TRIGGER trg_zbph_zbk_czmx_sid_2 BEFORE INSERT OR UPDATE ON tb_zbph_zbk_czmx
    FOR EACH ROW EXECUTE FUNCTION fn_zbph_zbk_czmx_sid_2();
