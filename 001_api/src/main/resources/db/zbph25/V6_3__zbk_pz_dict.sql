-- 指标库配置类型字典（ZBKConfigDetailService.queryDict, import of /zbph/zbkpz/input.do）
INSERT INTO tb_sys_dict (f_id, f_key, f_name, f_creattime) VALUES
    ('zbkpz-type', 'zbkpz-type', '指标库配置类型', now())
ON CONFLICT DO NOTHING;
INSERT INTO tb_sys_dict_value (f_id, f_dictid, f_itemtext, f_itemvalue, f_level, f_sort) VALUES
    ('zbkpz-type-1', 'zbkpz-type', '新增耕地指标入库上限', 'xfszbrksx', 1, 1),
    ('zbkpz-type-2', 'zbkpz-type', '建设用地占用耕地等别', 'jsydzygddb', 1, 2),
    ('zbkpz-type-3', 'zbkpz-type', '水库水面指标入库上限', 'sksmzbrksx', 1, 3),
    ('zbkpz-type-4', 'zbkpz-type', '水库水面占用耕地等别', 'sksmzygddb', 1, 4)
ON CONFLICT DO NOTHING;
