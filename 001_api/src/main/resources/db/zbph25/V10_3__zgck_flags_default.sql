-- 是否核销 / 是否解挂 start at 0 (否): verification.do and unhook.do only act on projects whose flags are set
alter table tb_zbph_zgck_xmxx alter column f_verification set default 0;
alter table tb_zbph_zgck_xmxx alter column f_unhook set default 0;
